package com.zenvolio.service.remote.interfaces;

import com.zenvolio.service.util.time.Clock;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * A pipe whose single-byte read gives up after owner.timeout ms without data, but only when the
 * owner enables timeouts.
 */
class TimeoutPipedInputStream extends PipedInputStream {
	private boolean streamOwned;
	private boolean closed;

	final SerialRemoteInterface owner;

	public TimeoutPipedInputStream(SerialRemoteInterface o) {
		super();
		owner = o;
		streamOwned = false;
	}

	public TimeoutPipedInputStream(SerialRemoteInterface o,
								   PipedOutputStream src) throws IOException {
		super(src);
		owner = o;
		streamOwned = true;
	}

	public synchronized int read() throws IOException {
		if (!owner.timeoutEnabled) {
			return super.read();
		}

		// Polls every 50 ms, waiting on this stream's lock so that the writer can fill the pipe
		// meanwhile. With timeout 2000, a silent pipe throws InterruptedIOException after about 2 s.
		long t = Clock.currentTimeMillis();
		while (available() == 0) {
			if (Clock.currentTimeMillis() > t + owner.timeout) {
				throw new InterruptedIOException();
			}
			try {
				wait(50);
			}
			catch (InterruptedException ex) {
			}
		}
		return super.read();
	}

	/**
	 * After close(), this throws, so a timed read fails instead of waiting.
	 */
	public synchronized int available() throws IOException {
		if (closed) {
			throw new IOException("Stream already closed");
		}
		else {
			return super.available();
		}
	}

	public void close() throws IOException {
		closed = true;
		super.close();
	}

}
