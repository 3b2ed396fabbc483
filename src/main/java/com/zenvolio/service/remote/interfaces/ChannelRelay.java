/*
 * Serves both directions of one link. A thread started by the constructor copies chunks from the
 * source into a pipe, and getPipeInput exposes the pipe's reading end. The write methods pass
 * bytes straight through to the target with no buffering. The thread pauses 100 ms after each
 * chunk and logs when its loop ends.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public final class ChannelRelay extends OutputStream
implements Runnable {
	private final InputStream source;
	private final OutputStream target;
	private PipedOutputStream pipeOut;
	private PipedInputStream pipeIn;
	private boolean running = true;
	private Thread thread;
	final BluetoothRfcommRemoteInterface owner;

	public ChannelRelay(BluetoothRfcommRemoteInterface o, InputStream s, OutputStream t) {
		owner = o;

		source = s;
		target = t;

		pipeOut = new PipedOutputStream();
		try {
			pipeIn = new PipedInputStream(pipeOut);
		}
		catch (IOException ex) {
			owner.log.error(ex.getMessage(), ex);
		}

		thread = new Thread(this, "BT_RFCOMM_" + o.channel + "_" + o.socket);
		thread.start();
	}


	final InputStream getPipeInput() {
		return pipeIn;
	}


	public final void write(int b) throws IOException {
		target.write(b);
	}

	public final void write(byte[] b) throws IOException {
		target.write(b);
	}

	public final void write(byte[] b, int off, int len) throws IOException {
		target.write(b, off, len);
	}

	public final void run() {
		byte[] buf = new byte[1024];
		int len;
		while (running) {
			try {
				len = source.read(buf);
				if (len < 0) {
					// Closing the pipe's writing end lets readers of getPipeInput see end of
					// stream once the piped bytes are drained.
					pipeOut.close();
					close();
					break;
				}
				if (len > 30) {
					owner.log.debug("Channel " + owner.channel + " read " + len + " bytes");
				}
				pipeOut.write(buf, 0, len);
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException ex) {
				}
			}
			catch (IOException ex) {
				owner.log.warn(ex.getMessage(), ex);
				close();
			}
		}

		owner.log.debug("thread stopped");

	}

	/**
	 * Only clears the loop flag, so the thread exits after its current read returns; the source,
	 * the target and the pipe are left open.
	 */
	public void close() {
		owner.log.debug("Channel " + owner.channel + " output stream closed");
		running = false;
	}
}
