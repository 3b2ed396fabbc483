/*
 * Wraps one raw tyre packet, keeping the array reference, and decodes fixed byte offsets on
 * demand: status at offset 5, pressure level at 2 and secondary level at 3. Unrecognised bytes
 * decode to -1.
 */
package com.zenvolio.service.tyresafety;

import com.zenvolio.service.util.protocol.HexUtil;

public class TyreSafetyData {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_ONE = 1;
	public static final int STATUS_TWO = 2;
	public static final int STATUS_THREE = 3;

	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;

	private final byte[] data;

	public TyreSafetyData(byte[] data) {
		this.data = data;
	}

	public int getStatus() {
		int status = data[5];
		if (status == 0x00 || status == 0x51)
			return STATUS_NONE;
		if (status == 0x50)
			return STATUS_ONE;
		if (status == 0x52)
			return STATUS_TWO;
		if (status == 0x53)
			return STATUS_THREE;
		return -1;
	}

	public int getPressureLevel() {
		int pressureLevel = data[2];
		if (pressureLevel == 0x00)
			return LEVEL_NONE;
		if (pressureLevel == 0x01)
			return LEVEL_ONE;
		if (pressureLevel == 0x11)
			return LEVEL_TWO;
		return -1;
	}
	
	public boolean isSensorPresent() {
		// A byte of 0xFF reads as -1 in Java and marks an absent sensor.
		return data[3] != -1;
	}

	public int getSecondaryLevel() {
		int secondaryLevel = data[3];
		if (secondaryLevel == 0x00)
			return LEVEL_NONE;
		if (secondaryLevel == 0x01)
			return LEVEL_ONE;
		if (secondaryLevel == 0x11)
			return LEVEL_TWO;
		return -1;
	}

	public boolean isValidPacket() {
		// The getters index without bounds checks, so the alert code tests this first: at least 8
		// bytes and fixed marker bytes at offsets 0, 1, 6 and 7.
		return !(data == null || data.length < 8) && data[0] == 0x40 && data[1] == 0x52 && data[6] == 0x0a
				&& data[7] == 0x0d;
	}

	@Override
	public String toString() {
		return HexUtil.toHex(data);
	}

}
