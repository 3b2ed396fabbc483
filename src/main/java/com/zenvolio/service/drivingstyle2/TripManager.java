/*
 * Decides when a vehicle trip starts and ends, and while a trip is open runs a background thread
 * that keeps asking the uploader to send a "TIMED" transfer. The first configure call registers
 * for movement events, plus trace events, ignition events or tracker updates depending on which
 * trip sources are enabled, and then restores the persisted busy flag. Ignition, movement and
 * trace events, and engine-time changes in tracker summaries, all lead to startTrip or stopTrip.
 * Those methods queue a TRIP_START or TRIP_STOP record, persist or delete the busy flag and call
 * updateSendFrequency. updateSendFrequency picks the moving or not-moving interval and then
 * starts, interrupts or stops the sender thread.
 */
package com.zenvolio.service.drivingstyle2;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.drivingstyle.DrivingStyleTracker;
import com.zenvolio.service.drivingstyle.Summary;
import com.zenvolio.service.drivingstyle.UpdateListener;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.TraceEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TripManager implements UpdateListener, EventObserver, TimerListener, Runnable {
	
	// keys
	private static final String KEY_TRIP_BUSY = "trip.busy";

	// configuration keys
	private static final String KEY_TRIP_FROM_IGNITION = "paramTripFromIgnition";
	private static final String KEY_TRIP_FROM_ENGINE = "paramTripFromEngine";
	private static final String KEY_TRIP_FROM_MOVEMENT = "paramTripFromMovement";
	private static final String KEY_IGNITION_TIMEOUT = "paramIgnitionTimeout";
	private static final String KEY_SEND_FREQ_MOVING = "paramSendFreqMoving";
	private static final String KEY_SEND_FREQ_NOT_MOVING = "paramSendFreqNotMoving";

	// logging
	private static final Logger log = LogManager.createLogger("drivingstyle2.TripManager");

	// trip configuration
	private boolean tripFromIgnition;
	private boolean tripFromEngine;
	private boolean tripFromMovement;
	/**
	 * -1 means no ignition timeout: when trips come from ignition, ignition off then stops the
	 * trip at once instead of starting the timer.
	 */
	private long ignitionTimeout = -1;

	// trip upload configuration
	private long sendFreqMoving = -1;
	/**
	 * The defaults of -1 make updateSendFrequency stop the sender; an interval of 0 makes the
	 * sender loop send without sleeping.
	 */
	private long sendFreqNotMoving = -1;

	private boolean started;
	/**
	 * Persisted under KEY_TRIP_BUSY, so a trip still open at shutdown is treated as open again
	 * after restoreState.
	 */
	private boolean tripBusy;
	private boolean moving;
	/**
	 * Baseline whose engine time notifyUpdate compares against the next TOTALS summary; it stays
	 * null until the first update.
	 */
	private Summary lastSummary;
	private ManagedTimer ignitionTimer;

	private DrivingStyleTracker drivingStyle;
	private DeviceAdapter adapter;
	private DrivingStyleUploader tracer;
	private EventService eventBus;
	private PersistenceStore persistStore;

	private Thread sendThread;
	/**
	 * Checked by the sender loop; clearing it and interrupting the thread makes run exit.
	 */
	private boolean sending;
	/**
	 * Milliseconds passed to Thread.sleep between transfers, taken from sendFreqMoving or
	 * sendFreqNotMoving.
	 */
	private long currentSendDelay;

	public TripManager(DeviceAdapter adapter, DrivingStyleTracker drivingStyle, EventService eventBus, PersistenceStore persistStore, DrivingStyleUploader tracer) {
		this.adapter = adapter;
		this.drivingStyle = drivingStyle;
		this.eventBus = eventBus;
		this.persistStore = persistStore;
		this.tracer = tracer;
	}

	/**
	 * Only keys that are present change a setting, so absent keys keep earlier values.
	 * Boolean.valueOf yields false for anything but "true" in any case, and a non-numeric interval
	 * makes Long.parseLong throw after earlier fields were already set.
	 */
	public void configure(Map parameters) {
		
		if (parameters == null) {
			return;
		}
		
		String tripFromIgnitionParam = (String)parameters.get(KEY_TRIP_FROM_IGNITION);
		if (tripFromIgnitionParam != null) {
			tripFromIgnition = Boolean.valueOf(tripFromIgnitionParam);
		}

		String tripFromEngineParam = (String)parameters.get(KEY_TRIP_FROM_ENGINE);
		if (tripFromEngineParam != null) {
			tripFromEngine = Boolean.valueOf(tripFromEngineParam);
		}

		String tripFromMovementParam = (String)parameters.get(KEY_TRIP_FROM_MOVEMENT);
		if (tripFromMovementParam != null) {
			tripFromMovement = Boolean.valueOf(tripFromMovementParam);
		}

		String ignitionTimeoutParam = (String)parameters.get(KEY_IGNITION_TIMEOUT);
		if (ignitionTimeoutParam != null) {
			ignitionTimeout = Long.parseLong(ignitionTimeoutParam);
		}

		String sendFreqMovingParam = (String)parameters.get(KEY_SEND_FREQ_MOVING);
		if (sendFreqMovingParam != null) {
			sendFreqMoving = Long.parseLong(sendFreqMovingParam);
		}

		String sendFreqNotMovingParam = (String)parameters.get(KEY_SEND_FREQ_NOT_MOVING);
		if (sendFreqNotMovingParam != null) {
			sendFreqNotMoving = Long.parseLong(sendFreqNotMovingParam);
		}

		// Applies new intervals at once; when no trip is open this only makes sure the sender is
		// stopped.
		updateSendFrequency();
		
		// Observers are registered once, so trip-source flags changed by later configure calls do
		// not change which events are received.
		if (!started) {
			started = true;
			restoreState();
		}
	}

	private void restoreState() {
		List listenedEvents = new ArrayList();
		// movement events
		listenedEvents.add(6);
		if (tripFromMovement) {
			// trace events
			listenedEvents.add(5);
		}
		if (tripFromIgnition) {
			// ignition events
			listenedEvents.add(0);
		}
		// Engine-based trips come through notifyUpdate from the tracker rather than through the
		// event bus.
		if (tripFromEngine) {
			// add an observer here, but handle it separately
			drivingStyle.addListener(this);
		}
		if (listenedEvents.size() > 0) {
			int[] listenedEventIdArray = new int[listenedEvents.size()];
			for (int i = 0; i < listenedEvents.size(); i++) {
				listenedEventIdArray[i] = (Integer)listenedEvents.get(i);
			}
			eventBus.addObserver(this, listenedEventIdArray);
		}
		// re-initialize from persistent state
		Object tripBusyObject = persistStore.get(KEY_TRIP_BUSY, false);
		// If nothing was persisted, tripBusy keeps its current value, which is false at startup.
		if (tripBusyObject != null) {
			tripBusy = (Boolean)tripBusyObject;
		}
		log.debug("Trip busy state at startup : " + tripBusy);
	}

	public void event(int id, Event event) {
		if (id == 0) {
			IgnitionEvent ignition = (IgnitionEvent)event;
			// A boot-time ignition report with no change since the last boot is skipped, so a
			// restart does not start or stop a trip a second time.
			if (ignition.isBootEvent() && !ignition.isChangedSinceLastBoot()) {
				// ignore
				return;
			}
			// Ignition on starts the trip at the ignition time and stops any pending timeout, so
			// the trip continues.
			if (tripFromIgnition && ignition.isOn()) {
				startTrip(ignition.getIgnitionTime());
				if (ignitionTimer != null) {
					ignitionTimer.stop();
				}
			} else {
				// Any other ignition event stops the trip at once only when trips come from
				// ignition and no timeout is set. Otherwise the timer is started, and timerUpdate
				// stops the trip when it fires.
				if (tripFromIgnition && ignitionTimeout == -1) {
					stopTrip(ignition.getIgnitionTime());
				} else {
					// we use the timeout thing
					if (ignitionTimer == null) {
						// The timer is created once with the timeout in force at that moment.
						ignitionTimer = new ManagedTimer(this, "TRIP_IGNITION_TIMEOUT", ignitionTimeout);
					}
					ignitionTimer.start();
				}
			}
		} else if (id == 6) {
			MovementEvent movement = (MovementEvent)event;
			// The moving state is kept even when movement does not start trips, because it selects
			// the send interval.
			this.moving = movement.isMoving();
			if (tripFromMovement && moving) {
				startTripNow();
			}
			updateSendFrequency();
		} else if (tripFromMovement && id == 5) {
			TraceEvent trace = (TraceEvent)event;
			if (trace.getTraceType() == 8) {
				stopTripNow();
			}
		}
	}

	/**
	 * Rising TOTALS engine time starts a trip and unchanged engine time stops it; for example 120
	 * to 150 starts and 150 to 150 stops. A negative delta changes nothing, and the first call
	 * only stores the baseline.
	 */
	public void notifyUpdate() {
		Summary newSummary = drivingStyle.getSummary("TOTALS");
		if (newSummary == null) {
			return;
		}
		if (lastSummary != null) {
			int lastEngineTime = lastSummary.getEngineTime();
			int newEngineTime = newSummary.getEngineTime();
			int delta = newEngineTime - lastEngineTime;
			if (delta > 0) {
				// we have consumed engine time, so break out of sleep state
				if (!tripBusy) {
					startTripNow();
				}
			} else if (delta == 0) {
				// no engine time consumed, so lets go to sleep
				if (tripBusy) {
					stopTripNow();
				}
			}
		}
		lastSummary = newSummary.getSummaryCopy();
	}

	/**
	 * Synchronized on this, the same lock run holds while clearing sendThread, so a new thread is
	 * created only once the old reference is gone.
	 */
	private synchronized void startSendThread() {
		sending = true;
		if (sendThread == null) {
			sendThread = new Thread(this, "TripManagerSendThread");
			sendThread.start();
		}
	}

	/**
	 * Interrupting wakes the thread from its sleep so that it sees sending is false and leaves its
	 * loop.
	 */
	private void stopSendThread() {
		sending = false;
		if (sendThread != null) {
			synchronized (sendThread) {
				sendThread.interrupt();
			}
		}
	}

	/**
	 * Each pass sends a TIMED transfer and sleeps for currentSendDelay. An interrupt caused by a
	 * new interval sets interrupted, and the next pass sends, sleeps the new delay, clears the
	 * flag and then continues its normal cycle.
	 */
	public void run() {

		log.info("Running trip manager tracing sender thread...");
		boolean interrupted = false;
		while (sending && !(interrupted && !sending)) {
			try {
				if (interrupted && currentSendDelay > 0) {
					tracer.sendTransfer("TIMED");
					Thread.sleep(currentSendDelay);
					interrupted = false;
				}
				tracer.sendTransfer("TIMED");
				if (currentSendDelay > 0) {
					Thread.sleep(currentSendDelay);
				}
			} catch (InterruptedException e) {
				// interrupted when the send frequency changes or sending stops
				interrupted = true;
			}
		}

		// Cleared so that the next start creates a fresh thread. If sending was switched back on
		// after the loop ended, a fresh thread is started here.
		synchronized (this) {
			// If sending was switched back on after the loop ended, startSendThread runs under the
			// same lock.
			sendThread = null;
			if (sending) {
				startSendThread();
			}
		}
	}

	/**
	 * The interval is re-selected on every trip change and on every movement or configuration
	 * update.
	 */
	public void updateSendFrequency() {

		if (!tripBusy) {
			// no trip busy, so make sure the send thread is stopped
			stopSendThread();
			return;
		}

		long lastDelay = currentSendDelay;
		// match depending on the moving state of the vehicle
		if (moving) {
			currentSendDelay = sendFreqMoving;
		} else {
			currentSendDelay = sendFreqNotMoving;
		}
		// Acts only when the interval changed or the sender is not running. For example, a change
		// from 60000 to 10000 interrupts the sleeping thread, so the new interval takes effect
		// without waiting out the old one.
		if (lastDelay != currentSendDelay || sendThread == null || !sending) {
			// A negative interval, including the unconfigured -1, switches sending off.
			if (currentSendDelay < 0) {
				stopSendThread();
			} else {
				sending = true;
				if (sendThread != null) {
					synchronized (sendThread) {
						sendThread.interrupt();
					}
				} else {
					// if we stopped the thread from running, lets try and restart it
					startSendThread();					
				}
			}
			log.debug("Trip manager send frequency set from '" + lastDelay + "' to '" + currentSendDelay + "'");
		}
		
	}

	private void startTripNow() {
		startTrip(Clock.now());
	}

	private void stopTripNow() {
		stopTrip(Clock.now());
	}

	/**
	 * The tripBusy guard means repeated starts from several sources produce one TRIP_START. The
	 * flag is set before updateSendFrequency, which stops the sender whenever no trip is busy.
	 */
	private void startTrip(long timestamp) {
		if (!tripBusy) {
			log.debug("Trip start");
			tracer.sendOrQueue("TRIP_START", null, timestamp);
			tripBusy = true;
			updateSendFrequency();
			persistStore.put(KEY_TRIP_BUSY, Boolean.TRUE, false);
		}
	}

	/**
	 * Clearing tripBusy before updateSendFrequency makes that call stop the sender thread.
	 */
	private void stopTrip(long timestamp) {
		if (tripBusy) {
			log.debug("Trip stop");
			tracer.sendOrQueue("TRIP_STOP", null, timestamp);
			tripBusy = false;
			updateSendFrequency();
			persistStore.delete(KEY_TRIP_BUSY);
		}
	}

	/**
	 * Only the ignition timeout timer ends a trip here.
	 */
	public void timerUpdate(ManagedTimer timer) {
		if (timer == ignitionTimer) {
			stopTripNow();
		}
	}

}
