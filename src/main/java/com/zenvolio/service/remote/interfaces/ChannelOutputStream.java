/*
 * Decouples writers from the link. Every write only appends to an in-memory buffer under that
 * buffer's lock. A background thread started by the constructor wakes every 100 ms, sends a
 * snapshot of the buffer to the target, flushes it and then trims what it sent. Writers therefore
 * never block on the link, and close stops the thread's loop and closes the target.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ChannelOutputStream extends OutputStream
implements Runnable {
	private final OutputStream target;
	private ByteArrayOutputStream buffer;
	private boolean running = true;
	private Thread thread;
	final BluetoothRfcommRemoteInterface owner;

	public ChannelOutputStream(BluetoothRfcommRemoteInterface o, OutputStream t) {
		owner = o;

		target = t;

		buffer = new ByteArrayOutputStream();

		thread = new Thread(this, "BT_RFCOMM_WRITE_" + o.channel + "_" + o.socket);
		thread.start();
	}

	public final void write(int b) {
		synchronized (buffer) {
			buffer.write(b);
		}
	}

	public final void write(byte[] b)
			   throws IOException {
		synchronized (buffer) {
			buffer.write(b);
		}
	}

	public final void write(byte[] b, int off, int len) {
		synchronized (buffer) {
			buffer.write(b, off, len);
		}
	}

	public final void run() {
		while (running) {
			if (buffer.size() > 0) {
				try {
					byte[] tmp = null;
					synchronized (buffer) {
						tmp = buffer.toByteArray();
					}
					if (tmp != null) {
						// If this write or the flush throws, the trim below is skipped, so the
						// same bytes are still buffered and are sent again on the next pass.
						target.write(tmp);
						target.flush();
						if (tmp.length > 30) {
							owner.log.debug("Channel " + owner.channel + " wrote " + tmp.length + " bytes");
						}
						// Only the bytes sent are dropped; those appended during the link write stay.
						synchronized (buffer) {
							// For example, if a 40-byte snapshot is sent while 5 more bytes
							// arrive, all holds 45 bytes and only the last 5 are written back.
							byte[] all = buffer.toByteArray();
							buffer.reset();
							buffer.write(all, tmp.length, all.length - tmp.length);
						}
					}
				}
				catch (IOException ex) {
					owner.log.error(ex.getMessage(), ex);
				}
			}

			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {
			}
		}
	}

	public void close() throws IOException {
		owner.log.debug("Channel " + owner.channel + " output stream closed");
		running = false;
		target.close();
	}
}
