package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 * Binary data from the server, with the message type of its frame.
 */
public class RawServerDataEvent implements Event {

	private final int type;
	private final byte[] data;

	public RawServerDataEvent(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
