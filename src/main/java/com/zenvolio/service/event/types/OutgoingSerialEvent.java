/*
 * Carries data to write to a serial port: the port number plus a text payload and a binary
 * payload, either of which the constructor accepts as null.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class OutgoingSerialEvent implements Event {
	private static final long serialVersionUID = 2213840906341643490L;

	private final int port;
	private final String data;
	private final byte[] binaryData;

	public OutgoingSerialEvent(int port, String data, byte[] binaryData) {
		this.port = port;
		this.data = data;
		this.binaryData = binaryData;
	}

	public int getPort() {
		return port;
	}

	public String getData() {
		return data;
	}

	public byte[] getBinaryData() {
		return binaryData;
	}

}
