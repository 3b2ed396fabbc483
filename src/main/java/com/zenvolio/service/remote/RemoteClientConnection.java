/*
 * Sends remote events to a peer over an rfcomm, socket or serial link chosen in the constructor.
 * event() handles two ids: id 18 puts each RemoteEvent either into the persistence store or into
 * an in-memory queue, and id 17 starts the sender thread on connect or stops it through
 * disconnect(). The thread in run() connects, then sends the stored events and after them the
 * queued ones, each as writeInt(1) plus the object and each answered by "ACK". It ends every round
 * with writeInt(0), and after a failure it waits 10 seconds and reconnects. A watchdog session is
 * given watchdogDelay on connect, closed after each acknowledged exchange and opened on
 * disconnect.
 */
package com.zenvolio.service.remote;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.TimedSession;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.ServerMessageEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.remote.interfaces.BluetoothRfcommRemoteInterface;
import com.zenvolio.service.remote.interfaces.RemoteInterface;
import com.zenvolio.service.remote.interfaces.SerialRemoteInterface;
import com.zenvolio.service.remote.interfaces.SocketRemoteInterfaceHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RemoteClientConnection implements EventObserver, Runnable {

	/**
	 * Configuration key read by configure(); its value replaces the default watchdogDelay of
	 * 30000.
	 */
	private static final String watchdogDelayKey = "paramWatchdogClientDelay";
	/**
	 * Persistence key under which durable events wait. run() reads it with false before sending
	 * and with true once the peer acknowledges, so a stored event stays until it is confirmed.
	 */
	private static final String eventsKey = "remote.events";
	
	
	private static final Logger log = LogManager
			.createLogger("remote.SendConnection");
	private volatile boolean running = true;
	private Thread thread;
	private RemoteInterface remoteInterface;
	private boolean connected = false;
	private long watchdogDelay = 30000L;
	private TimedSession watchdog;
	/**
	 * Events not yet acknowledged, guarded by synchronizing on the list itself. event() callers
	 * and the sender thread share it, and the head is the event run() is currently sending.
	 */
	private List eventQueue;
	/**
	 * Held by run() for the whole life of a sender thread, so a thread started after disconnect()
	 * waits here until the previous one leaves run().
	 */
	private Object lock = new Object();
	private EventService eventManager;

	private DeviceAdapter adapters;
	private PersistenceStore persistence;

	public RemoteClientConnection(DeviceAdapter adapters,
			EventService eventManager, PersistenceStore persistence) {
		this.adapters = adapters;
		this.eventManager = eventManager;
		this.persistence = persistence;
		eventQueue = new ArrayList();
		boolean onMobile = FWController.getInstance().isRemoteClient();
		// Any value other than these three names leaves remoteInterface unset. The mobile side
		// uses channel or port 3 or 3333 and the other side 4 or 4444, so the two ends use
		// different link ids.
		if ("rfcomm".equals(RemoteService.remoteInterface))
			remoteInterface = new BluetoothRfcommRemoteInterface(
					onMobile ? 3 : 4);
		else if ("socket".equals(RemoteService.remoteInterface))
			remoteInterface = new SocketRemoteInterfaceHandler(
					onMobile ? 3333 : 4444, true, onMobile);
		else if ("serial".equals(RemoteService.remoteInterface))
			remoteInterface = new SerialRemoteInterface(onMobile ? 3 : 4, true);
		watchdog = this.adapters.getSession("remote.SendConnection");
		// Subscribes to ids 18 (remote events to send) and 17 (connection changes), both handled
		// in event().
		eventManager.addObserver(this, new int[] {18, 17});
	}

	public boolean isConnected() {
		return this.connected;
	}

	private void enqueueEvent(RemoteEvent remoteEvent, boolean persist,
			boolean shrinkQueue) {
		if (persist) {
			this.persistence.put(eventsKey, remoteEvent, true);
		} else {
			synchronized (this.eventQueue) {
				// Drops older queued events of the same type but never index 0, because run() may
				// be sending the head and removes it by position after the ACK. Example: queue
				// [A(6), B(6), C(3)] plus a new urgent D(6) skips A, removes B and ends as [A, C,
				// D].
				if (shrinkQueue) {
					List list = this.eventQueue;
					Iterator it = list.iterator();
					int count = 0;
					while (it.hasNext()) {
						RemoteEvent queued = (RemoteEvent) it.next();
						if (count != 0
								&& queued.getEventType() == remoteEvent
										.getEventType())
							it.remove();
						count++;
					}
				}
				this.eventQueue.add(remoteEvent);
			}
		}
	}

	public void configure(Map configuration) {
		// Long.parseLong throws NumberFormatException on a non-numeric value; the delay only takes
		// effect at the next connection event, which passes it to the watchdog.
		String watchdogValue = (String) configuration.get(watchdogDelayKey);
		if (watchdogValue != null)
			watchdogDelay = Long.parseLong(watchdogValue);
	}

	@Override
	public void event(int id, Event event) {
		switch (id) {
		case 18 : {
			RemoteEvent re = (RemoteEvent)event;
			boolean persist = false;
			switch (re.getEventType()) {
			case 5 :
			case 11 :
			case 13 :
			case 14 :
			case 15 :
			case 20 :
			case 21 :
			case 22 :
			case 23 :
			case 24 :
			case 26 :
			case 38 :
			case 39 :
			case 41 :
			case 60 :
				// These types go to the persistence store instead of the in-memory queue.
				persist = true;
				break;
			}
			
			// Type 25 carries a ServerMessageEvent, and only its message types 0, 1, 5 and 9 are
			// persisted.
			if (re.getEventType() == 25) {
				ServerMessageEvent serverMessageEvent = (ServerMessageEvent) re.getEvent();
				if (serverMessageEvent.getType() == 0
						|| serverMessageEvent.getType() == 5
						|| serverMessageEvent.getType() == 1
						|| serverMessageEvent.getType() == 9)
					persist = true;
			}
			
			boolean urgent = false;
			switch (re.getEventType()) {
				case 0:
				case 6:
				case 34:
				case 35:
				case 41:
				case 55:
				case 59:
					// urgent is passed as shrinkQueue, which enqueueEvent uses only for
					// non-persisted events, so type 41 is persisted without any shrinking.
					urgent = true; break;
			}
			enqueueEvent(re, persist, urgent);
			
		} 
		break;
		case 17 : {
			boolean connected = ((RemoteConnectionEvent)event).isConnected();
			if(connected){
				// running is set again before the thread check, so a connect that arrives while
				// the old thread still loops keeps it going; a new thread is created only after
				// disconnect() has cleared the field.
				running = true;
				if(thread == null){
					thread = new Thread(this, "RemoteConnectionClient");
					thread.start();
				}
				watchdog.setTimeout(watchdogDelay);
				break;
				
			}
			// A disconnection event stops the sender thread and opens the watchdog.
			disconnect();
		}break;
		}
	}

	@Override
	public void run() {
		synchronized (lock) {
			ObjectOutputStream out = null;
			ObjectInputStream in = null;
			while (running) {
				try {
					this.remoteInterface.connect();
					this.connected = true;
					out = new ObjectOutputStream(
							this.remoteInterface.getOutputStream());
					in = new ObjectInputStream(
							this.remoteInterface.getInputStream());
					log.info("Connected");
					// Counts InterruptedIOExceptions in a row and is reset after each full round.
					// At 4 the IOException is thrown outside the inner try, so it reaches the
					// outer Throwable handler and the queue head is kept.
					int succesiveTries = 0;
					int maxUnflushedEvents = 0;
					for (;;) {
						if (!running)
							return;

						if (succesiveTries >= 4)
							throw new IOException(
									"More than 4 InterruptedIOException's in a row");
						try {
							Thread.sleep(100L);
							while (persistence.get(eventsKey, false) != null) {
								RemoteEvent remoteEvent = (RemoteEvent) persistence.get(eventsKey, false);
								out.writeInt(1);
								out.writeObject(remoteEvent);
								out.flush();
								maxUnflushedEvents++;
								String ackStr = in.readUTF();
								if (!"ACK".equals(ackStr)) {
									log.error("ClientConnection.run() : not ack-ed !");
									throw new IOException();
								}
								log.info("Sent persisting event : " + 
										remoteEvent.getEvent().getClass().getName());
								// The stored event is removed only after its ACK, so a failure
								// leaves it in the store for the next connection.
								persistence.get(eventsKey, true);
								watchdog.close();
							}
							
							for (;;) {
								RemoteEvent remoteEvent;
								synchronized (this.eventQueue) {
									if (this.eventQueue.isEmpty())
										break;
									remoteEvent = (RemoteEvent) this.eventQueue
											.get(0);
								}
								out.writeInt(1);
								out.writeObject(remoteEvent);
								out.flush();
								maxUnflushedEvents++;
								String ackStr = in.readUTF();
								if (!"ACK".equals(ackStr)) {
									log.error("ClientConnection.run() : not ack-ed !");
									throw new IOException();
								}
								log.info("Sent event : " + 
										remoteEvent.getEvent().getClass().getName());
								synchronized (this.eventQueue) {
									this.eventQueue.remove(0);
								}
								watchdog.close();
							}

							// writeInt(0) ends every round even when nothing was sent, so an idle
							// link still gets an ACK about every 100 ms plus the round trip, and
							// the watchdog is still closed.
							out.writeInt(0);
							out.flush();
							String ackStr = in.readUTF();
							if (!"ACK".equals(ackStr)) {
								log.error("ClientConnection.run() : not ack-ed !");
								throw new IOException();
							}
							watchdog.close();

							// ObjectOutputStream keeps a handle to every object written until
							// reset(), and resetting after 50 or more sends bounds that table. The
							// count is only checked at the end of a round, so a long batch can go
							// past 50 first.
							if (maxUnflushedEvents >= 50) {
								out.reset();
								log.info("Output stream is reset.");
								maxUnflushedEvents = 0;
							}
							succesiveTries = 0;
							continue;
						} catch (InterruptedIOException e) {
							watchdog.close();
							succesiveTries++;
							continue;
						} catch (IOException e) {
							log.error(
									"IOException caught : " + e.getMessage(),
									e);
							// On any other I/O failure the head of the in-memory queue is
							// discarded, so that event is not sent again after reconnecting, while
							// stored events stay in the persistence store.
							synchronized (eventQueue) {
								if (!eventQueue.isEmpty()) {
									eventQueue.remove(0);
									log.warn("Removed event from event queue");
								}
							}
						} catch (InterruptedException e) {
						}
						// an I/O error or interruption drops the connection and reconnects
						if (!running)
							return;
						break;
					}
				} catch (Throwable t) {
					log.error("Throwable caught", t);
				} finally {
					if (out != null)
						try {
							out.close();
							out = null;
						} catch (Throwable t) {
							t.printStackTrace();
						}
					if (in != null)
						try {
							in.close();
							in = null;
						} catch (Throwable t) {
							t.printStackTrace();
						}

					this.remoteInterface.disconnect();
					if (this.connected) {
						this.connected = false;
						log.info("Disconnected");
					}
				}
				if (this.watchdog != null)
					this.watchdog.close();
				if (!running) {
					log.info("Closing thread.");
				}else{
					try{
						// While still running, the thread waits 10 seconds before the next connect
						// attempt.
						Thread.sleep(10000);
					}catch(InterruptedException e){
						
					}
				}
			}
		}
	}
	/**
	 * Clears thread so the next connection event starts a new one, and clears running so the
	 * sender thread leaves at its next check after closing the link.
	 */
	public void disconnect(){
		thread = null;
		running = false;
		if(watchdog != null){
			watchdog.open();
		}
	}
}
