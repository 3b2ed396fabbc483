package com.zenvolio.service.provisioning.list;

import java.io.Serializable;

/**
 * A request of the server to synchronise one list item (type, code and version) on a device.
 */
public class SynchronisationEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String syncId;
	private final String deviceId;
	private final String itemType;
	private final String itemCode;
	private final int itemVersion;
	private final long timestamp;

	public SynchronisationEvent(String syncId, String deviceId, String itemType, String itemCode, int itemVersion,
			long timestamp) {
		this.syncId = syncId;
		this.deviceId = deviceId;
		this.itemType = itemType;
		this.itemCode = itemCode;
		this.itemVersion = itemVersion;
		this.timestamp = timestamp;
	}

	public String getSyncId() {
		return syncId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getItemType() {
		return itemType;
	}

	public String getItemCode() {
		return itemCode;
	}

	public int getItemVersion() {
		return itemVersion;
	}

}
