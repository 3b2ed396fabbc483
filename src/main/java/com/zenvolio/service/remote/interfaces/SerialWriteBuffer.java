/*
 * Queues the bytes written to the interface's output stream until SerialInputStream takes them,
 * with the deque guarded by its own lock. readByte waits by polling every 50 ms while the owner
 * stays registered, whereas readBytes only drains what is queued at that moment.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

public class SerialWriteBuffer extends OutputStream {

  private Deque queue = new ArrayDeque();
	private boolean closed;


  final SerialRemoteInterface owner;

	public SerialWriteBuffer(SerialRemoteInterface o) {
		super();
		owner = o;


	}

	public int readByte() throws IOException {
	  // Ends with an exception rather than -1 when the buffer is closed, the owner is not
	  // connected, the wait is interrupted or the owner is no longer registered.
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
	 * Checks neither registration nor connection. For example, with 3 bytes queued and an 8-byte
	 * array, three polls succeed, the fourth finds nothing, and 3 is returned with the rest of the
	 * array untouched. An empty queue returns 0.
	 */
	public int readBytes(byte[] bytes) throws IOException {
  	  if (closed) {
  	    throw new IOException("Stream already closed");
  	  }
      else if (bytes == null) {
        throw new IOException("Buffer is null");
      }
      else {
        int numBytes = bytes.length;
        for (int i=0; i<numBytes; i++) {
          Integer next = null;
          synchronized (queue) {
            next = (Integer)queue.pollFirst();
          }
          if (next != null) {
            bytes[i] = ((byte)(next.intValue() & 0xFF));
          }
          else {
            numBytes = i;
            break;
          }
        }
        return numBytes;
      }
    }

	/**
	 * Stores the low 8 bits of c, as readByte and readBytes return them.
	 */
	public void write(int c) throws IOException {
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

	/**
	 * Queued bytes are dropped, and a reader waiting in readByte fails with the closed error on
	 * its next poll.
	 */
	public void close() throws IOException {
    synchronized (queue) {

  		queue.clear();
    }
		closed = true;
    super.close();
	}
}
