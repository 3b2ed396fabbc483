/*
 * Turns a blocking source stream into one read through an in-process pipe. The constructor starts
 * a thread that copies each chunk read from the source into the pipe's writing end, and the read
 * and available methods serve the pipe's reading end. The thread stops when the source reports end
 * of stream or fails. Close stops the thread, shuts both pipe ends and closes the source.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public final class ChannelInputStream extends InputStream
implements Runnable {
	private final InputStream source;
	private PipedOutputStream pipeOut;
	private PipedInputStream pipeIn;
	private boolean running = true;
	private Thread thread;
	final BluetoothRfcommRemoteInterface owner;

	public ChannelInputStream(BluetoothRfcommRemoteInterface o, InputStream s) {
		owner = o;

		source = s;

		pipeOut = new PipedOutputStream();
		try {
			// If the pipe cannot be connected, the error is only logged and pipeIn stays null,
			// which close tolerates.
			pipeIn = new PipedInputStream(pipeOut);
		}
		catch (IOException ex) {
			owner.log.error(ex.getMessage(), ex);
		}

		thread = new Thread(this, "BT_RFCOMM_READ_" + o.channel + "_" + o.socket);
		thread.start();
	}

	public final void run() {
		byte[] buf = new byte[16318];
		int len;
		while (running) {
			try {
				len = source.read(buf);
				if (len < 0) {
					close();
					break;
				}
				if (len > 30) {
					owner.log.debug("Channel " + owner.channel + " read " + len + " bytes");
				}
				// Blocks while the pipe's buffer is full, until a reader drains it. Each chunk is
				// followed by a 100 ms pause, and an interruption of that pause is ignored.
				pipeOut.write(buf, 0, len);
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException ex) {
				}
			}
			catch (IOException ex) {
				owner.log.warn(ex.getMessage(), ex);
				try {
					close();
				}
				catch (IOException ex2) {
				}
			}
		}

	}

	public int read() throws IOException {
		return pipeIn.read();
	}

	public int read(byte[] buf) throws IOException {
		return pipeIn.read(buf);
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		return pipeIn.read(buf, off, len);
	}

	public int available() throws IOException {
		return pipeIn.available();
	}

	public void close() throws IOException {
		owner.log.debug("Channel " + owner.channel + " input stream closed");
		running = false;
		if (pipeOut != null) {
			pipeOut.close();
		}
		if (pipeIn != null) {
			pipeIn.close();
		}

		source.close();
	}
}
