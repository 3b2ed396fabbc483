/*
 * Multiplexes registered local serial interfaces over one serial port using a framed protocol of
 * ints. Every frame starts with a mode int: CONNECTED and DISCONNECTED add an id, DATA adds id,
 * length and payload, and REQUEST_COUNTERPARTS and KEEP_ALIVE carry nothing more. After
 * connecting, the background thread loops in a fixed order. It reports ids that have been
 * unregistered, asks the peer once for its interfaces, announces new local interfaces and forwards
 * local bytes for ids the peer has reported, then reads and dispatches one frame. Four lists are
 * shared with callers, each guarded by synchronizing on itself. On disconnect the peer-side state
 * is cleared and the outer loop reconnects.
 */
package com.zenvolio.service.remote.interfaces;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.adapter.implementations.SerialDeviceProxy;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.remote.RemoteService;
import com.zenvolio.service.util.time.Clock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SerialRemoteInterfaceHandler implements RemoteInterface, Runnable {
	/**
	 * Leading int of every frame; both ends must agree on these values for the framing to stay
	 * aligned.
	 */
	private static final int MODE_REQUEST_COUNTERPARTS = 0;
	private static final int MODE_DATA = 1;

	private static final int MODE_CONNECTED = 2;
	private static final int MODE_DISCONNECTED = 3;
	private static final int MODE_KEEP_ALIVE = 4;

	private static SerialRemoteInterfaceHandler instance;

	private static final Logger LOG = LogManager.createLogger("remote.SerialRemoteInterfaceHandler");
	private boolean started;
	private Thread thread;
	private boolean connected;
	private boolean running = true;
	private byte[] buffer;
	/**
	 * interfaces and interfaceIds track the same registrations. run compares interfaceIds against
	 * announcedIds to decide when to send DISCONNECTED.
	 */
	private List interfaces;
	private List interfaceIds;
	/**
	 * Ids already sent as CONNECTED on the current connection; cleared on disconnect, so every
	 * interface is announced again after a reconnect.
	 */
	private List announcedIds;

	/**
	 * Ids the peer has reported as CONNECTED; local bytes are forwarded only for these.
	 */
	private List connectedCounterpartIds;
	/**
	 * Never assigned elsewhere in this class, so DATA frames always carry id, length and payload
	 * inline.
	 */
	private boolean usePackets = false;

	private String portName;
	private StreamConnection serialPort;

	private SerialRemoteInterfaceHandler(String portName) throws IOException {
		super();
		this.portName = portName;
		this.serialPort = new SerialDeviceProxy();
		serialPort.setName(this.portName);
		serialPort.setFlags(115200);
	}

	public static SerialRemoteInterfaceHandler getInstance() {
		if ("serial".equals(RemoteService.remoteInterface)) {
			if (instance == null) {
				try {
					instance = new SerialRemoteInterfaceHandler(RemoteService.serialPort);
				} catch (IOException e) {
					LOG.error("Unable to create serial handler");
				}
			}

			return instance;
		}

		return null;
	}

	/**
	 * All four lists and the buffer are created before the thread starts, because run reads them
	 * straight away.
	 */
	private void startThread() {
		if(started) {
			return;
		}
		interfaces = new ArrayList();
		interfaceIds = new ArrayList();
		connectedCounterpartIds = new ArrayList();
		announcedIds = new ArrayList();

		buffer = new byte[512];
		thread = new Thread(this, "SerialRemoteInterfaceHandler");
		thread.start();
		started = true;
	}

	public void registerInterface(SerialRemoteInterface r) {
		if(!started) {
			startThread();
		}
		synchronized (interfaces) {
			LOG.debug("Registering serial remote interface : " + r.getId());
			interfaces.remove(r);
			interfaces.add(r);
		}

		synchronized (interfaceIds) {
			// Integer.valueOf selects List.remove(Object); passing a bare int would call
			// remove(int index) and remove by position instead.
			interfaceIds.remove(Integer.valueOf(r.getId()));
			interfaceIds.add(r.getId());
		}
	}

	/**
	 * Only the local bookkeeping changes here. run later sees the id as announced but no longer
	 * registered, and sends DISCONNECTED for it.
	 */
	public void unregisterInterface(SerialRemoteInterface r) {
		if (r == null || interfaces == null)
			return;

		synchronized (interfaces) {
			if (interfaces != null) {
				interfaces.remove(r);
			}
		}

		synchronized (interfaceIds) {
			if (interfaceIds != null) {
				interfaceIds.remove(Integer.valueOf(r.getId()));
			}
		}
	}

	private SerialRemoteInterface findInterface(int id) {
		synchronized (interfaces) {
			for (Iterator it = interfaces.iterator(); it.hasNext();) {
				SerialRemoteInterface r = (SerialRemoteInterface) it.next();
				if (r.getId() == id) {
					return r;
				}
			}
		}
		return null;
	}

	public boolean isRegistered(int remoteInterfaceId) {
		return interfaceIds.contains(remoteInterfaceId);
	}

	/**
	 * Skips ids already present, so repeated CONNECTED frames for one id leave a single entry.
	 */
	private void addCounterpart(int counterpartId) {
		synchronized (connectedCounterpartIds) {
			if (!connectedCounterpartIds.contains(counterpartId)) {
				connectedCounterpartIds.add(counterpartId);
			}
		}
	}

	/**
	 * Besides forgetting the id, this disconnects the local interface with the same id, if one is
	 * registered.
	 */
	private void removeCounterpart(int counterpartId) {
		synchronized (connectedCounterpartIds) {
			connectedCounterpartIds.remove(Integer.valueOf(counterpartId));
		}
		SerialRemoteInterface r = findInterface(counterpartId);
		if (r != null) {
			r.disconnect();
		}
	}

	private boolean isCounterpartConnected(int counterpartId) {
		return connectedCounterpartIds.contains(counterpartId);
	}

	private void markAnnounced(int id) {
		synchronized (announcedIds) {
			announcedIds.add(id);
		}
	}

	private void unmarkAnnounced(int id) {
		synchronized (announcedIds) {
			announcedIds.remove(Integer.valueOf(id));
		}
	}

	private boolean isAnnounced(int id) {
		return announcedIds.contains(id);
	}

	/**
	 * Checks whether the provided <tt>SerialRemoteInterface</tt> is currently
	 * associated with this handler.
	 * 
	 * @param iface
	 *            the <tt>SerialRemoteInterface</tt> instance to search for
	 * @return <tt>true</tt> if and only if the provided
	 *         <tt>SerialRemoteInterface</tt> is currently associated with this
	 *         handler, else <tt>false</tt>
	 */
	public boolean hasInterface(SerialRemoteInterface iface) {
		synchronized (interfaces) {
			return ((interfaces != null) && interfaces.contains(iface));
		}
	}

	@Override
	public boolean isConnected() {
		return serialPort.isOpen();
	}

	@Override
	public void connect() throws IOException {
		serialPort.setBlocking(true);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return serialPort.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return serialPort.getOutputStream();
	}

	@Override
	public void disconnect() {
		serialPort.close();
	}

	@Override
	public void run() {
		LOG.debug("Starting thread");
		SerialRemoteInterface r;
		long lastReadTime = Clock.now();
		long lastKeepAliveTime = Clock.now();

		int mode, length, id;

		DataOutputStream oos = null;
		DataInputStream ois = null;

		while (running) {
			try {
				LOG.debug("Connecting");
				connect();

				oos = new DataOutputStream(getOutputStream());

				ois = new DataInputStream(getInputStream());
				connected = true;
				LOG.debug("Connected, using object serialization : " + usePackets);
				boolean sentLocalRequestCounterparts = false;
				SerialRemoteInterfacePacket remoteRi = null;

				while (running) {
					/**
					 * check for disconnects
					 */

					synchronized (announcedIds) {
						// Sends DISCONNECTED once for each announced id that is no longer
						// registered, then drops it from announcedIds so it is not reported again.
						for (Iterator it = announcedIds.iterator(); it.hasNext();) {
							Integer announcedId = (Integer) it.next();
							if (!isRegistered(announcedId)) {
								LOG.debug("Sending interface : " + announcedId + " is not present anymore");
								oos.writeInt(MODE_DISCONNECTED);
								oos.writeInt(announcedId);
								oos.flush();
								it.remove();
							}
						}
					}

					/*
					 * check if have sent request for counterparts - initial
					 * startup
					 */
					if (!sentLocalRequestCounterparts) {
						// Runs once per connection, because the flag is reset each time the outer
						// loop reconnects; the peer answers with CONNECTED frames for its
						// interfaces.
						LOG.debug("Requesting counterparts");
						oos.writeInt(MODE_REQUEST_COUNTERPARTS);
						oos.flush();
						sentLocalRequestCounterparts = true;
					}
					/*
					 * first check if anything needs to be send to the other end
					 */
					synchronized (interfaces) {
						for (Iterator it = interfaces.iterator(); it.hasNext();) {
							r = (SerialRemoteInterface) it.next();
							// Interfaces registered since the last pass are announced here, one
							// CONNECTED frame each.
							if (!isAnnounced(r.getId())) {
								LOG.debug("Sending interface : " + r.getId() + " is present");
								oos.writeInt(MODE_CONNECTED);
								oos.writeInt(r.getId());
								oos.flush();
								markAnnounced(r.getId());
							}

							try {
								// Until the peer reports this id, local bytes are left unread in
								// the interface's input.
								if (isCounterpartConnected(r.getId())) {
									InputStream localIn = r.getSerialInput();
									if (localIn.available() != 0) {
										LOG.debug("Reading bytes from local source : " + r.getId());
										// For example, with 700 bytes pending, this pass sends
										// [1][id][512][512 bytes] and a later pass sends the
										// remaining 188.
										length = localIn.read(buffer);
										if (length > 0) {
											LOG.debug("Read " + length + " bytes from local source : " + r.getId());
											oos.writeInt(MODE_DATA);
											if (!usePackets) {
												oos.writeInt(r.getId());
												oos.writeInt(length);
												oos.write(buffer, 0, length);
											}
											oos.flush();
										} else if (length == -1) {
											LOG.warn("IOException when reading from local source : EOF");
											id = r.getId();
											// On local end of stream the interface is dropped from
											// the list and its id is unregistered, so DISCONNECTED is sent.
											it.remove();
											synchronized (interfaceIds) {
												interfaceIds.remove(Integer.valueOf(id));
											}
										}
									}
								}
							} catch (IOException e) {
								// A failure on one local interface removes only that interface and
								// its id; the serial connection stays up.
								LOG.warn("IOException when reading from local source : " + e.getMessage(), e);
								id = r.getId();
								it.remove();
								synchronized (interfaceIds) {
									interfaceIds.remove(Integer.valueOf(id));
								}
							}
						}
					}
					try {
						if (ois.available() != 0) {
							LOG.debug("Reading mode");
							mode = ois.readInt();
							LOG.debug("Read mode : " + mode);
							lastReadTime = Clock.now();
							// Answers the peer's request by announcing every current interface. A
							// failed write prints the error and stops announcing the rest.
							if (mode == MODE_REQUEST_COUNTERPARTS) {
								LOG.debug("Local interfaces requested");
								synchronized (interfaces) {
									for (Iterator it = interfaces.iterator(); it.hasNext();) {
										r = (SerialRemoteInterface) it.next();
										try {
											LOG.debug("Sending interface : " + r.getId() + " is present");
											oos.writeInt(MODE_CONNECTED);
											oos.writeInt(r.getId());
											oos.flush();
											markAnnounced(r.getId());
											continue;
										} catch (IOException e) {
											e.printStackTrace();
										}
										break;
									}
								}
							} else if (MODE_DATA == mode) {
								if (usePackets) {
									OutputStream remoteOut;
									r = findInterface(remoteRi.getRemoteInterfaceId());
									if (r != null) {
										LOG.debug("Read " + remoteRi.getData().length + " bytes from remote source : " + remoteRi.getRemoteInterfaceId());
										remoteOut = r.getSerialOutput();
										remoteOut.write(remoteRi.getData(), 0, remoteRi.getData().length);
										remoteOut.flush();
									} else {
										LOG.warn("Serial interface with ID : " + remoteRi.getRemoteInterfaceId() + " not found");
									}
									continue;
								}

								// Body of a DATA frame: target id, payload length, then exactly
								// that many bytes.
								id = ois.readInt();
								length = ois.readInt();
								LOG.debug("Need to read " + length + " bytes from counterpart : " + id);

								int bytesRead = 0;
								int totalBytesRead = 0;
								int len;
								int readLen;
								// The payload is consumed in buffer-sized chunks. For example,
								// length 1200 is read as at most 512, 512 and 176 bytes, and each
								// chunk is written to the interface as it arrives. If no interface
								// has the id, the bytes are still read and dropped, which keeps
								// the stream aligned with the next frame.
								while (totalBytesRead < length) {
									len = length - totalBytesRead;
									if (len > buffer.length) {
										len = buffer.length;
									}
									LOG.debug("Reading length = " + len);
									readLen = len;
									bytesRead = ois.read(buffer, 0, readLen);

									LOG.debug("Read " + bytesRead + " bytes from remote source : " + id);

									if (bytesRead > 0) {
										totalBytesRead += bytesRead;

										r = findInterface(id);
										OutputStream remoteOut;
										if (r != null) {
											remoteOut = r.getSerialOutput();
											remoteOut.write(buffer, 0, bytesRead);
											remoteOut.flush();
										} else {
											LOG.warn("Serial interface with ID : " + id + " not found");
										}
									} else if (bytesRead == -1) {
										LOG.debug("Read " + bytesRead + " bytes from remote source : " + id + " - end of stream reached, closing connection");
										// An ended port stream is raised as an IOException so the
										// catch below leaves the inner loop and triggers a
										// reconnect.
										throw new IOException("End of stream reached");
									}
								}
								LOG.debug("Read total of " + totalBytesRead + " bytes from counterpart : " + id);
							} else if (MODE_CONNECTED == mode) {
								id = ois.readInt();
								LOG.debug("Counterpart connected with id : " + id);
								// From now on, local bytes from the interface with this id are
								// forwarded.
								addCounterpart(id);
							} else if (MODE_DISCONNECTED == mode) {
								id = ois.readInt();
								LOG.debug("Counterpart disconnected with id : " + id);
								removeCounterpart(id);
							} else if(MODE_KEEP_ALIVE == mode) {
								LOG.debug("Keep-alive read");
							} else {
								// An unknown mode means the framing is lost, so the connection is
								// dropped and both ends start over.
								throw new IOException("Unknown mode read");
							}
						} else {
							/*
							 * no counterpart messages expected, send keep-alive
							 * to retain connection
							 */
							if (Clock.now() - lastReadTime > 2000L
									&& Clock.now() - lastKeepAliveTime > 2000L) {
								// A keep-alive is sent only when nothing has been read for over
								// 2000 ms and none was sent in the last 2000 ms. Idle, with a 200
								// ms poll, that gives about one keep-alive every 2 s.
								LOG.debug("Sending keep-alive");
								oos.writeInt(MODE_KEEP_ALIVE);
								oos.flush();
								lastKeepAliveTime = Clock.now();
							}

							Thread.sleep(200);
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (Throwable e) {
				LOG.error("Throwable caught : " + e.getMessage(), e);
			} finally {

				// Peer-side state is cleared, so the next connection re-requests counterparts and
				// re-announces every interface. Each interface is cleaned up but stays registered.
				synchronized (connectedCounterpartIds) {
					connectedCounterpartIds.clear();
				}
				synchronized (announcedIds) {
					announcedIds.clear();
				}

				synchronized (interfaces) {
					for (Iterator it = interfaces.iterator(); it.hasNext();) {
						r = (SerialRemoteInterface) it.next();
						r.cleanup();
					}
				}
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
				// Closing the port lets the next pass of the outer loop start over through
				// connect.
				serialPort.close();
				if (connected) {
					connected = false;
					LOG.debug("Disconnected");
				}

			}
		}
		LOG.debug("Closing thread");
	}

	@Override
	public String getType() {
		return "serial";
	}

	@Override
	public int getLinkId() {
		// Always returns -1.
		return -1;
	}
}
