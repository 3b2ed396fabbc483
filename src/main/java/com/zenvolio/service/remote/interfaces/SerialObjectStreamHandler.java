/*
 * Relays bytes between registered local serial interfaces and one serial port by exchanging
 * serialized packet objects, each tagged with an interface id. getInstance hands out one shared
 * handler, but only when RemoteService.remoteInterface is "serial". The first registerInterface
 * call starts a background thread that runs run(). That thread repeatedly polls every registered
 * interface's local input and writes what it finds as a packet. It then reads one incoming packet
 * and hands its data to the interface with the matching id. The interface list is shared between
 * callers and that thread, so access to it is synchronized on the list itself. After a failure the
 * thread closes its streams and the port, then reconnects for as long as running stays true.
 */
package com.zenvolio.service.remote.interfaces;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.adapter.implementations.SerialDeviceProxy;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.remote.RemoteService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SerialObjectStreamHandler implements Runnable {
	/**
	 * Created lazily by getInstance; it stays null while construction keeps failing, so each later
	 * call tries again.
	 */
	private static SerialObjectStreamHandler instance;

	private static final Logger LOG = LogManager.createLogger("remote.SerialRemoteInterfaceHandlerObjectStream");
	private boolean started;
	private Thread thread;
	private boolean connected;
	private boolean running = true;
	private byte[] buffer;
	private List interfaces;

	private String portName;
	private StreamConnection serialPort;

	/**
	 * Only names the port and sets its flags; no stream is created here, since run builds the
	 * streams on each connection attempt.
	 */
	private SerialObjectStreamHandler(String port) throws IOException {
		super();
		this.portName = port;
		this.serialPort = new SerialDeviceProxy();
		serialPort.setName(portName);
		serialPort.setFlags(115200);
	}

	public static SerialObjectStreamHandler getInstance() {
		if ("serial".equals(RemoteService.remoteInterface)) {
			if (instance == null) {
				try {
					instance = new SerialObjectStreamHandler(RemoteService.serialPort);
				} catch (IOException e) {
					LOG.error("Unable to create serial handler");
				}
			}

			return instance;
		}

		return null;
	}

	/**
	 * Synchronized so that two first registrations cannot start two threads. The list and buffer
	 * exist before the thread starts because run uses both immediately.
	 */
	private synchronized void startThread() {
		if(started) {
			return;
		}
		interfaces = new ArrayList();
		buffer = new byte[512];
		thread = new Thread(this, "SerialRemoteInterfaceHandler");
		thread.start();
		started = true;
	}

	/**
	 * Removing before adding keeps one entry per interface, as judged by equals, and moves a
	 * re-registered interface to the end of the polling order.
	 */
	public void registerInterface(SerialRemoteInterface r) {
		if(!started) {
			startThread();
		}
		synchronized (interfaces) {
			interfaces.remove(r);
			interfaces.add(r);
		}
	}

	/**
	 * Returns early before the first registration, because the list is only created by
	 * startThread.
	 */
	public void unregisterInterface(SerialRemoteInterface r) {
		if (r == null || interfaces == null)
			return;

		synchronized (interfaces) {
			if (interfaces != null) {
				interfaces.remove(r);
			}
		}
	}

	/**
	 * Linear scan by id; if two interfaces share an id, the one earlier in the list wins.
	 */
	private SerialRemoteInterface findInterface(int id) {
		synchronized (interfaces) {
			for (Iterator it = interfaces.iterator(); it.hasNext();) {
				SerialRemoteInterface r = (SerialRemoteInterface) it.next();
				if (r.getId() == id) {
					return (SerialRemoteInterface) r;
				}
			}
		}
		return null;
	}

	public boolean hasInterface(int id) {
		return findInterface(id) != null;
	}

	public boolean containsInterface(SerialRemoteInterface r) {
		synchronized (interfaces) {
			return ((interfaces != null) && interfaces.contains(r));
		}
	}

	public boolean isOpen() {
		return serialPort.isOpen();
	}

	/**
	 * Only switches the port to blocking mode; run calls it at the start of every connection
	 * attempt.
	 */
	public void open() throws IOException {
		serialPort.setBlocking(true);
	}

	public InputStream getInputStream() throws IOException {
		return serialPort.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return serialPort.getOutputStream();
	}

	public void close() {
		serialPort.close();
	}

	public String getName() {
		return null;
	}

	public void run() {
		LOG.debug("Starting thread");
		SerialRemoteInterfacePacket remoteRi;
		SerialRemoteInterface r;

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		while (running) {
			try {
				LOG.debug("Connecting");
				open();

				// The stream header is flushed before the input side is built. The
				// ObjectInputStream constructor blocks until it reads the peer's header, so if
				// both ends waited on input first, neither would ever proceed.
				oos = new ObjectOutputStream(getOutputStream());
				oos.flush();

				InputStream serialIn = getInputStream();
				// resolveClass accepts only the packet class and "[B" (byte[]). Any other class
				// raises InvalidClassException, which reaches the outer Throwable handler and
				// drops the connection.
				ois = new ObjectInputStream(serialIn) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!SerialRemoteInterfacePacket.class.getName().equals(name) && !"[B".equals(name)) {
							throw new InvalidClassException(name, "Unexpected class in stream");
						}
						return super.resolveClass(desc);
					}
				};
				connected = true;
				LOG.debug("Connected");
				while (running) {
					// The list lock is held while writing to the port, so register and unregister
					// calls wait until the whole polling pass finishes.
					synchronized (interfaces) {
						for (Iterator it = interfaces.iterator(); it.hasNext();) {
							r = (SerialRemoteInterface) it.next();
							try {
								InputStream localIn = r.getSerialInput();
								// Checking available first keeps read from blocking the thread on
								// a quiet interface; each read takes at most 512 bytes.
								if (localIn.available() != 0) {
									int length = localIn.read(buffer);
									if (length > 0) {
										// reset makes the object stream forget objects it has
										// already written, so later writes are not sent as
										// back-references and its handle table does not keep
										// growing.
										oos.reset();
										oos.writeObject(new SerialRemoteInterfacePacket(r.getId(), buffer, length));
										oos.flush();
									} else {
										if (length == -1) {
											LOG.warn("End of stream reached when reading from local source : " + r.getId() + ", removing interface");
											// An id-only packet serves as the end marker for that
											// interface; the receive branch below disconnects an
											// interface when a packet carries no data.
											oos.writeObject(new SerialRemoteInterfacePacket(r.getId()));
											oos.flush();
											it.remove();
										}
									}
								}
							} catch (IOException e) {
								LOG.warn("IOException when reading from local source : " + e.getMessage(), e);
								it.remove();
							}
						}
					}
					try {
						OutputStream remoteOut;
						// Both the raw port and the object stream's own buffer are checked, so
						// readObject runs only when input is pending; otherwise the thread sleeps
						// 500 ms before polling again.
						if (serialIn.available() != 0 || ois.available() != 0) {
							remoteRi = (SerialRemoteInterfacePacket) ois.readObject();
							r = findInterface(remoteRi.getRemoteInterfaceId());
							if ((r != null)) {
								if (remoteRi.getData() == null) {
									r.disconnect();
								} else {
									remoteOut = r.getSerialOutput();
									remoteOut.write(remoteRi.getData(), 0, remoteRi.getData().length);
									remoteOut.flush();
								}
							} else {
								LOG.warn("Serial interface with ID : " + remoteRi.getRemoteInterfaceId() + " not found");
							}
						} else {
							Thread.sleep(500);
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (Throwable e) {
				LOG.error("Throwable caught : " + e.getMessage(), e);
			} finally {
				if (oos != null) {
					try {
						oos.close();
						oos = null;
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				if (ois != null) {
					try {
						ois.close();
						ois = null;
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				serialPort.close();
				if (connected) {
					connected = false;
					LOG.debug("Disconnected");
				}

			}
		}
		LOG.debug("Closing thread");
	}
}
