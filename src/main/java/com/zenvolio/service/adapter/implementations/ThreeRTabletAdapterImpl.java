package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.AxisReading;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import tablet.Cradle;

/**
 * The 3R tablet's adapter, loaded by name by ThreeRTabletManager: ignition, IO lines, firmware and
 * accelerometer of the cradle, and its CAN controller, whose frames a reader thread hands to the
 * manager while the interface is started.
 */
public class ThreeRTabletAdapterImpl implements ThreeRTabletManager.ThreeRTabletAdapter, AxisReading, Runnable {
	private static final Logger LOGGER = LogManager.createLogger("adapter.3RTabletAdapter");

	/*
	 * a frame of the CAN controller: the CAN id (29 bits when the extended flag is set, otherwise
	 * 11 bits), the data length at byte 4, the data from byte 8
	 */
	private static final int CAN_EFF_FLAG = 0x80000000;
	private static final int CAN_EFF_MASK = 0x1FFFFFFF;
	private static final int CAN_SFF_MASK = 0x7FF;

	private final Cradle cradle = Cradle.get();
	private volatile Thread reader; // the thread reading the CAN controller, null while stopped
	private volatile long lastCanBusReadTime = -1;

	public void configurationUpdated(Map config) {
		// the tablet's settings (CAN baud rate, cradle firmware) come through the manager's calls
	}

	public String getFirmwareVersion() throws IOException {
		return cradle.firmwareVersion();
	}

	public boolean getIgnition() throws IOException {
		return cradle.ignition();
	}

	public boolean getInputIO(int ioNumber) throws IOException {
		return cradle.input(ioNumber);
	}

	public long getLastCanBusReadTime() {
		return lastCanBusReadTime;
	}

	public int installFirmwareUpdate(String filename) {
		return cradle.flash(filename);
	}

	public boolean isInCradle() {
		return cradle.isDocked();
	}

	public boolean performCradleHardwareReset() {
		return cradle.reset();
	}

	public boolean prepareForCameraAccess() {
		// the camera is the tablet's own, nothing on the cradle to switch
		return true;
	}

	public void setOutputIO(int ioNumber, boolean enabled) throws IOException {
		cradle.setOutput(ioNumber, enabled);
	}

	public boolean shouldCanBusInterfaceAlwaysBeOpen() {
		return false;
	}

	public synchronized int startCanBusInterface(int cradleCanBusSpeed) {
		int result = cradle.openCan(cradleCanBusSpeed);
		if (result == 0) {
			reader = new Thread(this, "3RTabletCanBusReader");
			reader.start();
		}
		return result;
	}

	public synchronized void stopCanBusInterface() {
		reader = null;
		cradle.closeCan();
	}

	/**
	 * Reads the CAN controller until the interface is stopped or restarted, handing each frame to
	 * the manager as CAN id, data length and the data bytes (0..255).
	 */
	public void run() {
		while (reader == Thread.currentThread()) {
			byte[] frame;
			try {
				frame = cradle.readCan(1000);
			} catch (IOException e) {
				LOGGER.debug("CanBus reader stopped : " + e.getMessage());
				return;
			}
			if (frame == null) {
				continue;
			}
			ByteBuffer buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
			int id = buffer.getInt(0);
			int canId = (id & CAN_EFF_FLAG) != 0 ? id & CAN_EFF_MASK : id & CAN_SFF_MASK;
			int length = Math.min(frame[4], 8);
			int[] data = new int[length];
			for (int i = 0; i < length; i++) {
				data[i] = frame[8 + i] & 0xFF;
			}
			lastCanBusReadTime = Clock.now();
			ThreeRTabletManager.getInstance().onReceiveCanBusData(canId, 0, 0, length, data);
		}
	}

	/*
	 * the cradle's accelerometer
	 */
	public float getX() {
		return cradle.acceleration[0];
	}

	public float getY() {
		return cradle.acceleration[1];
	}

	public float getZ() {
		return cradle.acceleration[2];
	}
}
