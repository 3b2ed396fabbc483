/*
 * Listens on the configured remote link (RFCOMM, socket or serial) and posts the serialized
 * RemoteEvents it receives from the peer to the local event bus. The constructor picks the link
 * type from RemoteService's static setting and subscribes to connection events. A connected event
 * starts a background thread that runs run(), and a disconnected event calls stop(), which clears
 * the running flag so the loops end. run() connects, reads framed objects, answers each event
 * frame or ping with an ACK, and after any failure cleans up and retries after five seconds.
 */
package com.zenvolio.service.remote;

import com.zenvolio.service.FWController;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.remote.interfaces.BluetoothRfcommRemoteInterface;
import com.zenvolio.service.remote.interfaces.RemoteInterface;
import com.zenvolio.service.remote.interfaces.SerialRemoteInterface;
import com.zenvolio.service.remote.interfaces.SocketRemoteInterfaceHandler;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.SocketException;
import java.util.Map;

public class ReceiveConnection implements EventObserver , Runnable {
	
	private final static Logger LOG = LogManager.createLogger("remote.ReceiveConnection");

	/**
	 * It is volatile so that a stop() called on the event thread is seen by the reader thread at
	 * its next loop check.
	 */
	private volatile boolean running = true;
	
	private EventService eventBus;
	private RemoteInterface remoteInterface;
	
	/**
	 * Non-null from the time a reader thread is started until stop(), which keeps a repeated
	 * connected event from starting a second thread.
	 */
	private Thread thread;

	public ReceiveConnection(EventService eventBus) {
		this.eventBus = eventBus;

		// Peers use different endpoints by role: a remote-client device uses channel 4 or port
		// 4444, and a primary device uses channel 3 or port 3333.
		boolean secondaryDevice = FWController.getInstance().isRemoteClient();
		int channel = 4;
		if (!secondaryDevice) {
			channel =3;
		}
		// The static setting is read once here, so a later change to RemoteService.remoteInterface
		// does not affect this instance.
		if (RemoteService.RFCOMM_INTERFACE.equals(RemoteService.remoteInterface)) {
			this.remoteInterface = new BluetoothRfcommRemoteInterface(channel);
		} else if (RemoteService.SOCKET_INTERFACE.equals(RemoteService.remoteInterface)) {
			remoteInterface = new SocketRemoteInterfaceHandler(secondaryDevice ? 4444 : 3333, true, secondaryDevice);
		} else if (RemoteService.SERIAL_INTERFACE.equals(RemoteService.remoteInterface)) {
			remoteInterface = new SerialRemoteInterface(channel, true);
		}
		// 17 = remote connection event
		this.eventBus.addObserver(this, new int[] {17});
	}

	public void configurationUpdated(Map configuration) {
	}

	@Override
	public void event(int eventType, Event event) {
		switch(eventType) {
		case 17 : 
			boolean connected = ((RemoteConnectionEvent) event).isConnected();
			if (connected) {
				// Setting running back to true lets a reconnect after an earlier stop() run its
				// loops again.
				running = true;
				// open socket connection
				if (thread == null) {
					thread = new Thread(this, "RemoteConnectionServer");
					thread.start();
				}
			} else {
				stop();
			}
		}
	}

	/**
	 * run() holds this lock for its whole body, so a newer thread waits until the older one
	 * returns before it touches the interface.
	 */
	private Object lock = new Object();
	
	@Override
	public void run() {
		synchronized (lock) {
			ObjectInputStream input = null;
			ObjectOutputStream output = null;
			boolean connected = false;
			loop : while (running) {
				try {
					remoteInterface.connect();
					input = new ObjectInputStream(remoteInterface.getInputStream()) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// only the app's events and the Java types and arrays they are made of
							String name = desc.getName();
							// Any other class name makes readObject throw ClassNotFoundException,
							// which the frame handler below treats as a skipped frame.
							if (!name.startsWith("com.zenvolio.service.") && !name.startsWith("java.") && !name.startsWith("[")) {
								throw new ClassNotFoundException(name);
							}
							return super.resolveClass(desc);
						}
					};
					output = new ObjectOutputStream(remoteInterface.getOutputStream());
					connected = true;
					LOG.debug("Connected");
					// The idle timer starts at connect, and every int or object that is read
					// resets it.
					long lastReceiveTime = Clock.now();
					int interruptedExceptionCount = 0;
					skip : while (running) {
						// This check sits outside the inner try, so the IOException reaches the
						// outer Throwable handler, and the finally block closes the streams before
						// the next attempt.
						if (interruptedExceptionCount >= 4) {
							throw new IOException("More than 4 InterruptedIOException's in a row");
						}
						long idleTime = Clock.now() - lastReceiveTime;
						// The limit is 60 * 1000 ms: if no int arrives for longer than that, the
						// connection is dropped the same way.
						if (idleTime > 60 * 1000) throw new IOException("No data received for one minute");
						try {
							// Polling available() keeps readInt from blocking, so the running flag
							// and the idle timer are checked again every 100 ms while nothing
							// arrives.
							if (input.available() > 0) {
								// An int of 1 announces a RemoteEvent object and 0 is a ping. Any
								// other value still resets the timer but gets no ACK.
								int frameStartOrPing = input.readInt();
								lastReceiveTime = Clock.now();
								if (frameStartOrPing == 1) {
									boolean skip = false;
									try {
										RemoteEvent event = (RemoteEvent) input.readObject();
										lastReceiveTime = Clock.now();
										LOG.debug("Read event => " + event.getEvent().getClass().getName());
										eventBus.postEvent(event.getEventType(), event.getEvent());
									} catch (NoClassDefFoundError error) {
										skip = true;
										error.printStackTrace();
									} catch (ClassNotFoundException error) {
										skip = true;
										error.printStackTrace();
									}
									// The ACK is sent even when the object could not be read, and
									// the skip flag then breaks the inner loop so the connection
									// is closed and reopened.
									output.writeUTF("ACK");
									output.flush();
									if (skip) {
										break skip;
									} else {
										interruptedExceptionCount = 0;
									}
								} else {
									// ack the ping
									if (frameStartOrPing == 0) {
										output.writeUTF("ACK");
										output.flush();
									}
									interruptedExceptionCount = 0;
								}
							} else {
								Thread.sleep(100);
							}
						} catch (InterruptedIOException iioException) {
							interruptedExceptionCount++;
						} catch (SocketException e) {
							LOG.error(e.getMessage(), e);
							break skip;
						} catch (IOException e) {
							LOG.error(e.getMessage(), e);
							break skip;
						}
					}
					if (!running) {
						break loop;
					}
				} catch (InterruptedIOException iioException) {
					// the connection is cleaned up in the finally block
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					if (input != null) {
						try {
							input.close();
							input = null;
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
					if (output != null) {
						try {
							output.close();
							output = null;
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
					remoteInterface.disconnect();
					if (connected) {
						LOG.debug("Disconnected");
					}
					connected = false;
				}
				if (!running) {
					LOG.debug("Closing thread.");
				} else {
					try {
						// Waits five seconds between reconnect attempts while still running.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void stop() {
		// Does not interrupt or join the thread: the loops see the flag after at most one 100 ms
		// sleep when idle, or once a blocking connect or read returns. Clearing thread lets the
		// next connected event start a fresh one.
		thread = null;
		running = false;
	}

}
