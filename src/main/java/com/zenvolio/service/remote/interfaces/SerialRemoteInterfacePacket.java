/*
 * Serializable holder of an interface id and an optional data payload; the one-argument
 * constructor leaves data null.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.Serializable;

public class SerialRemoteInterfacePacket implements Serializable {

	private static final long serialVersionUID = 6199515020080285827L;

	private final int remoteInterfaceId;
	private byte[] data;

	public SerialRemoteInterfacePacket(int remoteInterfaceId) {
		this.remoteInterfaceId = remoteInterfaceId;
		this.data = null;
	}

	public SerialRemoteInterfacePacket(int remoteInterfaceId, byte[] data,
			int len) {
		this.remoteInterfaceId = remoteInterfaceId;
		// Copies the first len bytes, so the caller may reuse its buffer; a len larger than the
		// source array makes arraycopy throw.
		this.data = new byte[len];
		System.arraycopy(data, 0, this.data, 0, len);
	}

	public int getRemoteInterfaceId() {
		return remoteInterfaceId;
	}

	public byte[] getData() {
		return data;
	}

}
