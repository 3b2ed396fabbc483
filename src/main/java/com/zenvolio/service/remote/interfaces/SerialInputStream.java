/*
 * Reads the bytes queued in a SerialWriteBuffer, so whatever is written to the interface's output
 * stream comes out here. Single-byte reads block while polling, and array reads return at once.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.InputStream;

public class SerialInputStream extends InputStream {

	private SerialWriteBuffer buffer;

	final SerialRemoteInterface owner;

	public SerialInputStream(SerialRemoteInterface o, SerialWriteBuffer buffer) {
		super();
		owner = o;

		this.buffer = buffer;
	}
  
  @Override
  public int read() throws IOException {
    return buffer.readByte();
  }
  
  @Override
  public int available() {
    return buffer.available();
  }
	
	/**
	 * Closing clears the shared queue, which drops any bytes not yet read.
	 */
	public void close() throws IOException {
    buffer.close();
	}
	
	public int read(byte[] bytes) throws IOException {		
		return buffer.readBytes(bytes);
	}
}
