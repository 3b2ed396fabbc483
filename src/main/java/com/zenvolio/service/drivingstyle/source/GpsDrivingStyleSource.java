/*
 * Derives driving-style figures from GPS positions. Once configuration enables it, createTracker
 * subscribes to ignition and movement events and starts a thread that samples the last position
 * every second. The loop compares each valid position with the previous one and records harsh
 * acceleration and braking, cruise, over speed, idle, drive and engine time in the tracker.
 * Ignition and movement events only update flags that the loop reads. pause and resume stop and
 * restart the thread.
 */
package com.zenvolio.service.drivingstyle.source;

import com.zenvolio.service.drivingstyle.DrivingStyleService;
import com.zenvolio.service.drivingstyle.DrivingStyleTracker;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.PositionProvider;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.util.time.Clock;

import java.util.Map;

public class GpsDrivingStyleSource implements ConfigurationObserver, EventObserver, Runnable {

	private static final Logger LOG = LogManager.createLogger("drivingstyle.source.Gps");

	private static final String ENABLE_GPS_PARAM = "paramEnableGpsSource";
	private static final String CRUISABLE_SPEED_PARAM = "paramCruisableSpeed";
	private static final String GPS_ACCELERATION_PARAM = "paramGpsAcceleration";
	private static final String GPS_DECELERATION_PARAM = "paramGpsDeceleration";
	private static final String GPS_OVER_SPEED_PARAM = "paramGpsOverSpeed";
	private static final String OVER_SPEED_PARAM = "paramOverSpeedThreshold";

	/**
	 * Null until enabled; the sampling thread writes all its results to it.
	 */
	private DrivingStyleTracker tracker;
	private boolean ignitionOn;
	private boolean moving;
	private int cruisableSpeed = 70;
	/**
	 * Largest speed change per interval before a harsh acceleration is recorded;
	 * decelerationThreshold is the same limit for drops.
	 */
	private int accelerationThreshold = 10;
	private int decelerationThreshold = 10;
	private int gpsOverSpeed = 90;
	/**
	 * Milliseconds that a speed above gpsOverSpeed must last before it is recorded.
	 */
	private long overSpeedWindow = 30000;

	/**
	 * Cleared by pause; the loop also ends when thread no longer refers to its own thread.
	 */
	private boolean running = true;
	private volatile Thread thread;
	/**
	 * Clock ms when the current over-speed run is taken to start, -1 otherwise.
	 */
	private long overSpeedStart = -1;
	/**
	 * Clock ms when a stop with ignition on was found, -1 when not stopped; while it is set, time
	 * counts as idle.
	 */
	private long stopStart = -1;

	private DrivingStyleService drivingStyleServices;
	private DeviceAdapter deviceAdapter;
	private EventService eventBus;

	public GpsDrivingStyleSource(DrivingStyleService drivingStyleService, DeviceAdapter deviceAdapter,
			EventService eventBus) {
		this.drivingStyleServices = drivingStyleService;
		this.deviceAdapter = deviceAdapter;
		this.eventBus = eventBus;
	}

	/**
	 * Uses the same parse-when-present rules as the FMS source; paramOverSpeedThreshold is parsed
	 * as an int here. The tracker, thread and subscription are created at most once.
	 */
	public void configurationUpdated(Map values) {

		String tmp = (String) values.get(CRUISABLE_SPEED_PARAM);
		if (tmp != null)
			cruisableSpeed = Integer.parseInt(tmp);

		tmp = (String) values.get(GPS_ACCELERATION_PARAM);
		if (tmp != null)
			accelerationThreshold = Integer.parseInt(tmp);

		tmp = (String) values.get(GPS_DECELERATION_PARAM);
		if (tmp != null)
			decelerationThreshold = Integer.parseInt(tmp);

		tmp = (String) values.get(GPS_OVER_SPEED_PARAM);
		if (tmp != null)
			gpsOverSpeed = Integer.parseInt(tmp);

		tmp = (String) values.get(OVER_SPEED_PARAM);
		if (tmp != null)
			overSpeedWindow = Integer.parseInt(tmp);

		tmp = (String) values.get(ENABLE_GPS_PARAM);
		if (tmp != null && tracker == null && Boolean.valueOf(tmp).booleanValue()) {
			tracker = createTracker();
		}
	}

	private DrivingStyleTracker createTracker() {

		if (deviceAdapter.getPowerState() != null)
			ignitionOn = deviceAdapter.getPowerState().isConnected();

		if (deviceAdapter.getStatusMonitor() != null)
			moving = deviceAdapter.getStatusMonitor().isRunning();

		eventBus.addObserver(this, new int[] { 0, 6 });

		startThread();

		return (DrivingStyleTracker) drivingStyleServices.createService(new GpsServiceHandle(this));
	}

	/**
	 * The loop ends after its current iteration. resume starts a new thread, but only once a
	 * tracker exists; a loop that an earlier thread still runs then ends too.
	 */
	public void pause() {
		running = false;
	}

	public void resume() {
		running = true;
		if (tracker != null) {
			startThread();
		}
	}

	/**
	 * Each call replaces thread, which makes any earlier loop stop at its next check.
	 */
	private void startThread() {
		thread = new Thread(this, "DRIVING_STYLE_GPS_SOURCE");
		thread.start();
	}

	public void event(int eventId, Event e) {
		if (eventId == 0) {
			boolean tmp = ((IgnitionEvent) e).isOn();
			ignitionOn = tmp;
			// Turning ignition off ends any stop, so idle time does not carry over to the next
			// ignition.
			if (!ignitionOn) {
				stopStart = -1;
			}
		} else if (eventId == 6) {
			moving = ((MovementEvent) e).isMoving();
		}

	}

	public void run() {
		// The provider is read once, when the thread starts.
		PositionProvider positionProvider = deviceAdapter.getPositioning();
		// Restarting the outer loop discards the previous position
		mainLoop: while (true) {
			PositioningData lastCheckPosition = null;
			while (running && thread == Thread.currentThread()) {
				try {

					Thread.sleep(1000);
					PositioningData currentCheckPosition = positionProvider.getLastPosition();

					// An invalid fix restarts the outer loop, so the next valid position has no
					// predecessor and only becomes the baseline.
					if (!currentCheckPosition.isPositionValid())
						continue mainLoop;

					if (lastCheckPosition != null) {
						int timeInterval = (int) (Clock.currentTimeMillis() - currentCheckPosition.getLastPositionTime()
								- (Clock.currentTimeMillis() - lastCheckPosition.getLastPositionTime())) / 1000;
						// Intervals above 4 also start over without recording anything.
						if (timeInterval > 4) {
							continue mainLoop;
						}

						long acceleration = (currentCheckPosition.getSpeed() - lastCheckPosition.getSpeed()) / timeInterval;

						if (acceleration > accelerationThreshold) {
							tracker.recordHarshAccelerations(timeInterval);
						}

						if (acceleration < -decelerationThreshold) {
							tracker.recordHarshBrakes(timeInterval);
						}

						// Above cruisableSpeed the interval counts as cruisable, and as cruise
						// only when the speed is exactly unchanged.
						if (currentCheckPosition.getSpeed() > cruisableSpeed) {
							tracker.recordCruisable(timeInterval);
							if (currentCheckPosition.getSpeed() == lastCheckPosition.getSpeed()) {
								tracker.recordCruise(timeInterval);
							}
						}

						// With the default 30000 ms window, the run start is set once and
						// recording begins only on samples more than 30 s later, shifted back by
						// the interval; dropping to or below gpsOverSpeed ends the run.
						if (currentCheckPosition.getSpeed() > gpsOverSpeed) {
							if (overSpeedStart == -1) {
								overSpeedStart = Clock.currentTimeMillis() - (timeInterval * 1000);
							}

							if (Clock.currentTimeMillis() - (timeInterval * 1000) > overSpeedStart + overSpeedWindow) {
								tracker.recordOverSpeed(timeInterval);
							}
						} else {
							overSpeedStart = -1;
						}

						// With ignition on, time goes to idle while a stop is open and to drive
						// otherwise; with ignition off nothing is recorded, not even engine time.
						if (stopStart != -1 && ignitionOn) {
							tracker.recordIdleAndDrive(timeInterval, 0);
						} else if (ignitionOn) {
							tracker.recordIdleAndDrive(0, timeInterval);
						}

						if (ignitionOn) {
							tracker.recordEngine(timeInterval);
						}
						// A stop opens only after two consecutive zero-speed samples with ignition
						// on and no movement. It is checked after recording, so that sample still
						// counts as drive; a speed above 4 closes it.
						if (stopStart == -1 && ignitionOn && currentCheckPosition.getSpeed() == 0
								&& lastCheckPosition.getSpeed() == 0 && !moving) {
							stopStart = Clock.currentTimeMillis();
						}

						if (stopStart != -1 && currentCheckPosition.getSpeed() > 4) {
							stopStart = -1;
						}
					}

					// An exception thrown above skips this assignment, so the next pass compares
					// with the older position.
					lastCheckPosition = currentCheckPosition;
				} catch (Throwable e) {
					// This loop must never be interrupted
				}
			}
			// Reached once the source is paused or the thread is replaced; the thread then ends,
			// and only startThread starts sampling again.
			LOG.info("update thread died");
			return;
		}
	}

}
