/*
 * Pairs a string payload with a short type code that tells how to read it. The code is one of the
 * DATA_TYPE_ constants, which skip the values 4 to 8.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class CommunicationDataEvent implements Event {
	private static final long serialVersionUID = 6173731995426122104L;

	public static final short DATA_TYPE_TRACING = 0;
	public static final short DATA_TYPE_TASK = 1;
	public static final short DATA_TYPE_MESSAGING = 2;
	public static final short DATA_TYPE_CONFIGURATION_LIST = 3;
	public static final short DATA_TYPE_ATTACHMENT = 9;

	private final short type;
	private final String data;

	/**
	 * Neither argument is checked, so any short and a null payload are accepted.
	 */
	public CommunicationDataEvent(short type, String data) {
		this.type = type;
		this.data = data;
	}

	public short getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
