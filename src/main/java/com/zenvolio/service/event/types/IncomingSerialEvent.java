/*
 * Carries data read from a serial port: the port number, a sequence number, a text and a binary
 * payload, and flags marking the first and last chunk of a binary payload split across events. The
 * byte array is stored and returned without copying.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class IncomingSerialEvent implements Event {
	private static final long serialVersionUID = -5882842515679196987L;

	private final int port;
	private final int sequence;
	private final String data;
	private final byte[] binaryData;
	private final boolean firstBinaryChunk;
	private final boolean lastBinaryChunk;

	/**
	 * Nothing links data and binaryData, so either one may be null.
	 */
	public IncomingSerialEvent(int port, int sequence, String data, byte[] binaryData, boolean firstBinaryChunk, boolean lastBinaryChunk) {
		this.port = port;
		this.sequence = sequence;
		this.data = data;
		this.binaryData = binaryData;
		this.firstBinaryChunk = firstBinaryChunk;
		this.lastBinaryChunk = lastBinaryChunk;
	}

	public int getPort() {
		return port;
	}

	public int getSequence() {
		return sequence;
	}

	public String getData() {
		return data;
	}

	public byte[] getBinaryData() {
		return binaryData;
	}

	public boolean isFirstBinaryChunk() {
		return firstBinaryChunk;
	}

	public boolean isLastBinaryChunk() {
		return lastBinaryChunk;
	}
}
