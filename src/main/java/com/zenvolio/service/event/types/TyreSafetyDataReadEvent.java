package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 * Raw bytes of the tyre-safety unit.
 */
public class TyreSafetyDataReadEvent implements Event {

	private static final long serialVersionUID = 1L;

	private final byte[] bytes;

	public TyreSafetyDataReadEvent(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
