/*
 * Reports a remote connection connecting or disconnecting, with the time, the remote address and a
 * serial string. All four values are fixed at construction and returned unchanged by the getters.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 * Event thrown when the remote connection connects or disconnects
 */
public class RemoteConnectionEvent implements Event {

	private final boolean connected;
	private final long timestamp;
	private final String address;
	private final String serial;

	public RemoteConnectionEvent(boolean connected, long timestamp, String address, String serial) {
		this.connected = connected;
		this.timestamp = timestamp;
		this.address = address;
		this.serial = serial;
	}

	public boolean isConnected() {
		return connected;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getAddress() {
		return address;
	}

	public String getSerial() {
		return serial;
	}
	
}
