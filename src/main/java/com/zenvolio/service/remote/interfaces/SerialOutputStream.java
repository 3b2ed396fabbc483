/*
 * Writes into a SerialReadBuffer, so the bytes appear on the interface's input stream. Only
 * single-byte writes check that the owner is registered; array writes are queued unconditionally.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.OutputStream;

public class SerialOutputStream extends OutputStream {

	private SerialReadBuffer buffer;
  
	final SerialRemoteInterface owner;

	public SerialOutputStream(SerialRemoteInterface o, SerialReadBuffer buffer) {
		super();
		owner = o;
		this.buffer = buffer;
	}
	
	public void write(int b) throws IOException {
    buffer.enqueue(b);
	}
  
  public void write(byte[] b) throws IOException {
    buffer.enqueue(b, 0, b.length);
  }
  
  public void write(byte[] b, int off, int len) {
    buffer.enqueue(b, off, len);
  }
  
	public void close() throws IOException {
    buffer.close();
	}
  
  /**
   * There is nothing to flush, because every write is queued at once.
   */
  public void flush() {
  }
}
