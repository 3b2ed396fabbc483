/*
 * Holds the bytes fed in by SerialOutputStream until a reader of the interface's input stream
 * takes them. The deque is guarded by its own lock, so producer and consumer threads can share it.
 * read waits by polling while the owner stays registered, and it reports an end only through
 * exceptions, never by returning -1.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An unbounded queue. Array writes and enqueue(int) store values 0..255.
 */
public class SerialReadBuffer extends InputStream {
  
  private Deque queue = new ArrayDeque();
	private boolean closed;
  
  final SerialRemoteInterface owner;
  
  public SerialReadBuffer(SerialRemoteInterface o) {
    super();
    owner = o;
  }
  
  public int read() throws IOException {
    // Each 50 ms pass checks, in order, whether the buffer is closed, whether the owner is
    // connected and whether the queue holds a byte. Once the owner is no longer registered, the
    // loop ends with the last exception below.
    while (owner.register()) {
      if (closed) {
        throw new IOException("Stream already closed");
      }
      else if (!owner.isConnected()) {
        throw new IOException("Not connected");
      }
      else {
        synchronized (queue) {
          Integer next = (Integer)queue.pollFirst();
          if (next != null) {
            return next.intValue();
          }
        }
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("Interrupted while waiting for data");
      }
    }
    throw new IOException("Not registered with handler");
  }
  
  /**
   * Unlike enqueue(int), this checks neither registration nor whether the buffer is closed.
   */
  public void enqueue(byte[] bytes, int start, int count) {
    synchronized (queue) {
      for (int i = start; i < start+count; i++) {
        queue.add(bytes[i] & 0xFF);
      }
    }
  }
	
	public void enqueue(int c) throws IOException {
    if (owner.register()) {
      synchronized (queue) {
        queue.add(c & 0xFF);
      }
    }
    else {
      throw new IOException("Not registered with handler");
    }
  }
  
  public int available() {
    synchronized (queue) {
      return queue.size(); 
    }
  }
	
	public void close() throws IOException {
    synchronized (queue) {
  		queue.clear();
    }
		closed = true;
    super.close();
	}
}
