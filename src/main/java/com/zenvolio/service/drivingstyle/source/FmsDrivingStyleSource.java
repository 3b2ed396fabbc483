/*
 * Turns a stream of CAN FMS readings into driving-style totals and sends them, with the latest
 * reading, to the FMS log. Configuration creates the tracker once the enable flag is set, and that
 * also subscribes to the event bus. Each FMS event then runs processFms, which diffs the reading's
 * cumulative counters against the previous reading (lastFms) or the reading of the last totals
 * update (referenceFms) and feeds the increments to the tracker. Trace, ignition, login and logout
 * events lead to sendSummary, which reads the tracker's TOTALS summary and logs it as extra
 * parameters. A send asked for before the first complete reading pass is deferred and replayed at
 * the end of that pass.
 */
package com.zenvolio.service.drivingstyle.source;

import com.zenvolio.service.drivingstyle.DrivingStyleService;
import com.zenvolio.service.drivingstyle.DrivingStyleTracker;
import com.zenvolio.service.drivingstyle.Summary;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.LoginEvent;
import com.zenvolio.service.event.types.LogoutEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.TraceEvent;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.time.Clock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class FmsDrivingStyleSource implements ConfigurationObserver, EventObserver {

	private static final Logger LOG = LogManager.createLogger(FmsDrivingStyleSource.class.getName());

	private static final String ENABLE_FMS_PARAM = "paramEnableFmsSource";
	private static final String CRUISABLE_SPEED_PARAM = "paramCruisableSpeed";
	private static final String OVER_SPEED_PARAM = "paramOverSpeedThreshold";
	private static final String AUTH_EVENT_THRESHOLD_PARAM = "paramAuthenticationEventThreshold";
	private static final String IDLE_THRESHOLD_PARAM = "paramIdleThreshold";
	private static final String OVER_RPM_PARAM = "paramOverRPMThreshold";

	private static final String RPM_KEY = "rpm";
	private static final String TORQUE_KEY = "torque";
	private static final String TOTAL_FUEL_KEY = "totalFuelUsed";
	private static final String FUEL_IDLE_KEY = "fuelUsedIdle";

	private static final String DS_PREFIX = "ds_";
	private static final String DSC_PREFIX = "dsc_";

	private static final String LAST_FMS_KEY = "lastfms";

	private static final String TIME_UNIX_KEY = "timeUnix";
	private static final String TOTALS_TIME_UNIX_KEY = "totalsTimeUnix";
	private static final String SPEED_KEY = "speed";
	private static final String IDLE_KEY = "idle";
	private static final String HARSH_BRAKES_KEY = "harshBrakes";
	private static final String HARSH_ACCEL_TH_KEY = "harshAccelTH";
	private static final String HARSH_ACC_PEDAL_KEY = "harshAccPedal";
	private static final String OVERSPEED_TH_KEY = "overspeedTH";
	private static final String CRUISE_KEY = "cruise";
	private static final String OVER_RPM_TH_KEY = "overRpmTH";
	private static final String DRIVING_KEY = "driving";
	private static final String PTO_KEY = "pto";

	private static final String COAST_TIME_KEY = "coastTime";
	private static final String COAST_DISTANCE_KEY = "coastDistance";
	private static final String DECEL_TIME_KEY = "decelTime";
	private static final String DECEL_DISTANCE_KEY = "decelDistance";

	/**
	 * Stays null until configuration enables the source; createTracker subscribes to events, so
	 * the handlers only run after enabling.
	 */
	private DrivingStyleTracker tracker;
	/**
	 * Previous reading, the baseline for most diffs; null means the next reading only becomes the
	 * new baseline. It is restored from the store when the tracker is created.
	 */
	private Map lastFms;
	/**
	 * Reading of the last totals update, the baseline for the over-speed diff.
	 */
	private Map referenceFms;
	/**
	 * True while the harsh-brake counter keeps rising, so one rising run records a single harsh
	 * brake.
	 */
	private boolean harshBrakeActive;
	private boolean ignitionOn;
	private boolean moving;
	/**
	 * Set when a send is asked for before firstFmsProcessed; the end of processFms then sends once
	 * through flush.
	 */
	private boolean sendPending;
	/**
	 * Set after the first reading that gets through every check in processFms; until then
	 * restoreState runs on each reading.
	 */
	private boolean firstFmsProcessed;
	private int cruisableSpeed = 70;
	/**
	 * Milliseconds, compared against Clock time in processFms.
	 */
	private long overSpeedThreshold = 30000;
	/**
	 * Milliseconds: login and logout events older than this relative to now send nothing.
	 */
	private int authEventThreshold = 120000;
	/**
	 * Only reported, as dsc_idleTH, in sendSummary.
	 */
	private long idleThreshold = 300000;
	/**
	 * An over-RPM diff must exceed this, so the default 1 needs at least 2.
	 */
	private int overRpmThreshold = 1;
	/**
	 * Clock time in ms at which the current over-speed run is taken to have begun, or -1 outside a
	 * run.
	 */
	private long overSpeedStart = -1;
	/**
	 * -1 outside an over-RPM run; otherwise it is only compared with -1, so its value just marks a
	 * run in progress.
	 */
	private long overRpmStart = -1;
	/**
	 * Last totalsTimeUnix seen, kept by hasNewTotals.
	 */
	private long totalsTime = -1;
	/**
	 * True only from the start of an over-speed run to the end of that same totals update.
	 */
	private boolean overSpeedActive = false;
	/**
	 * timeUnix of the last reading sent by sendSummary, -1 before any send.
	 */
	private long lastTimeUnix = -1;

	/**
	 * Created lazily in sendSummary and, being static, shared by all instances; it formats in UTC.
	 */
	private static SimpleDateFormat dateFormat;

	private DrivingStyleService drivingStyleServices;
	private DeviceAdapter deviceAdapter;
	private EventService eventBus;
	private PersistenceStore persistentStore;
	private FmsService fmsSink;

	public FmsDrivingStyleSource(DrivingStyleService drivingStyleService, DeviceAdapter deviceAdapter,
			EventService eventBus, PersistenceStore persistentStore, FmsService fmsSink) {
		this.drivingStyleServices = drivingStyleService;
		this.deviceAdapter = deviceAdapter;
		this.eventBus = eventBus;
		this.persistentStore = persistentStore;
		this.fmsSink = fmsSink;
	}

	/**
	 * Each id is cast to one event type, so these branches and the ids subscribed in createTracker
	 * must stay in step: 34 FMS data, 6 movement, 5 trace, 0 ignition, 13 login, 14 logout.
	 */
	public void event(int eventId, Event e) {
		if (eventId == 34) {
			processFms(((CanFmsEvent) e).getCanFmsData());
		} else if (eventId == 6) {
			moving = ((MovementEvent) e).isMoving();
		} else if (eventId == 5) {
			TraceEvent traceEvent = (TraceEvent) e;
			// Only trace type 8 flushes; other trace types are ignored.
			if (traceEvent.getTraceType() == 8) {
				flush();
			}
		} else if (eventId == 0) {
			IgnitionEvent ignitionEvent = (IgnitionEvent) e;
			ignitionOn = ignitionEvent.isOn();
			// A boot event reporting no change since the last boot sends nothing; any other
			// ignition event sends a start-of-trip summary after a 10 s delay on a new thread.
			if (!ignitionEvent.isBootEvent() || ignitionEvent.isChangedSinceLastBoot())
				new Thread(new FmsRefreshTask(this)).start();
		} else if (eventId == 13) {
			LoginEvent loginEvent = (LoginEvent) e;
			long eventTime = loginEvent.getTimestamp();
			// Stale events are dropped: with the default 120000 ms, a login stamped 3 minutes ago
			// sends nothing.
			if (Clock.currentTimeMillis() - eventTime <= authEventThreshold) {
				// Login sends the driverless summary first and then one tagged with the user's id;
				// logout below uses the reverse order.
				sendSummary(null, false);
				sendSummary(loginEvent.getUser().getId(), false);
			}
		} else if (eventId == 14) {
			LogoutEvent logoutEvent = (LogoutEvent) e;
			long eventTime = logoutEvent.getTimestamp();
			if (Clock.currentTimeMillis() - eventTime <= authEventThreshold) {
				sendSummary(logoutEvent.getUser().getId(), false);
				sendSummary(null, false);
			}
		}

	}

	public DrivingStyleTracker getTracker() {
		return tracker;
	}

	private DrivingStyleTracker createTracker() {
		// Both baselines start from the persisted reading, so diffs continue across restarts; if
		// nothing was stored, the first FMS reading becomes the baseline. Ignition and movement
		// state are seeded from the device adapter when it offers them.
		referenceFms = lastFms = (Map) persistentStore.get(LAST_FMS_KEY, true);
		if (deviceAdapter.getPowerState() != null)
			ignitionOn = deviceAdapter.getPowerState().isConnected();
		if (deviceAdapter.getStatusMonitor() != null)
			moving = deviceAdapter.getStatusMonitor().isRunning();
		eventBus.addObserver(this, new int[] { 34, 6, 5, 0, 13, 14 });
		return (DrivingStyleTracker) drivingStyleServices.createService(new FmsServiceHandle(this));
	}

	/**
	 * Package-visible so FmsRefreshTask can call it; sends a driverless start-of-trip summary.
	 */
	final void flush() {
		sendSummary(null, true);
	}

	/**
	 * Needs a processed reading: before the first one the request is only remembered, and the
	 * later replay goes through flush, so it carries no driver id and is marked as start of trip.
	 * A null lastFms or a null TOTALS summary sends nothing.
	 */
	private void sendSummary(String driverId, boolean isStartOfTrip) {
		if (!firstFmsProcessed) {
			sendPending = true;
			return;
		}

		if (lastFms == null) {
			return;
		}

		LOG.debug("Sending driving style and fms log data");
		Summary summary = tracker.getSummary("TOTALS");
		if (summary != null) {
			Map extraParams = new HashMap();
			extraParams.put(DS_PREFIX + "version", new Integer(1));
			extraParams.put(DS_PREFIX + "source", summary.getSource());
			extraParams.put(DS_PREFIX + "refTime", new Long(summary.getReferenceTime()));
			extraParams.put(DS_PREFIX + "sumTime", new Long(Clock.currentTimeMillis()));
			extraParams.put(DS_PREFIX + "refOdo", new Long(summary.getReferenceOdometer()));
			extraParams.put(DS_PREFIX + "sumOdo", new Long(deviceAdapter.getStatusMonitor().getSignal()));
			extraParams.put(DS_PREFIX + "harshBrake", new Integer(summary.getHarshBrakes()));
			extraParams.put(DS_PREFIX + "harshAccel", new Integer(summary.getHarshAccelerations()));
			extraParams.put(DS_PREFIX + "harshPedalAccel", new Integer(summary.getHarshPedalAccelerations()));
			extraParams.put(DS_PREFIX + "overSpeed", new Integer(summary.getOverSpeedTime()));
			extraParams.put(DS_PREFIX + "overRpm", new Integer(summary.getOverRPMTime()));
			extraParams.put(DS_PREFIX + "idle", new Integer(summary.getIdleTime()));
			extraParams.put(DS_PREFIX + "cruisable", new Integer(summary.getCruisableTime()));
			extraParams.put(DS_PREFIX + "cruise", new Integer(summary.getCruiseTime()));
			extraParams.put(DS_PREFIX + "drive", new Integer(summary.getDriveTime()));
			extraParams.put(DS_PREFIX + "engine", new Integer(summary.getEngineTime()));
			extraParams.put(DS_PREFIX + "coastTime", new Integer(summary.getCoastTime()));
			extraParams.put(DS_PREFIX + "coastableTime", new Integer(summary.getCoastableTime()));
			extraParams.put(DS_PREFIX + "coastDistance", new Integer(summary.getCoastDistance()));
			extraParams.put(DS_PREFIX + "coastableDistance", new Integer(summary.getCoastableDistance()));
			extraParams.put(DS_PREFIX + "dbh", new Integer(summary.getDrivingBehaviorEventCount()));

			Map eventTypes = summary.getDrivingBehaviorEventTypes();
			if (eventTypes != null) {
				// Each behaviour event type becomes its own key, e.g. type 3 as ds_dbh_3.
				for (Integer key : (Set<Integer>) summary.getDrivingBehaviorEventTypes().keySet())
					extraParams.put(DS_PREFIX + "dbh_" + key, eventTypes.get(key));
			}
			extraParams.put(DSC_PREFIX + "cruisableSpeed", new Integer(cruisableSpeed));
			extraParams.put(DSC_PREFIX + "overSpeedTH", new Long(overSpeedThreshold));
			extraParams.put(DSC_PREFIX + "idleTH", new Long(idleThreshold));

			if (driverId != null)
				extraParams.put("DriverNumber", driverId);

			// Keep successive log timestamps at least one second apart
			Long timeUnixObj = (Long) lastFms.get(TIME_UNIX_KEY);
			// Example: last sent 5000 and a reading at 5400 are under 1000 apart, so lastTimeUnix
			// becomes 6000 and timeUnix and the formatted time in lastFms are rewritten; a reading
			// at 7000 is taken as it is. A missing or earlier timestamp is sent unchanged and,
			// when present, resets the tracking to it.
			if (lastTimeUnix != -1) {
				if (timeUnixObj == null || timeUnixObj < lastTimeUnix) {
					lastTimeUnix = timeUnixObj != null ? timeUnixObj : lastTimeUnix;
				} else {
					if (timeUnixObj - lastTimeUnix < 1000) {
						lastTimeUnix += 1000;
						// This rewrites the map that lastFms refers to, so the next processFms
						// diffs timeUnix against the shifted value.
						lastFms.put(TIME_UNIX_KEY, lastTimeUnix);
						if (dateFormat == null) {
							dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
							dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						}
						lastFms.put("time", dateFormat.format(new Date(lastTimeUnix)));
					} else {
						lastTimeUnix = timeUnixObj;
					}

				}
			} else {
				lastTimeUnix = timeUnixObj != null ? timeUnixObj : lastTimeUnix;
			}

			// Sends the latest reading with the summary fields attached.
			fmsSink.logFmsDataWithExtras(lastFms, extraParams, isStartOfTrip);
		}
	}

	/**
	 * Each counter diff covers only the change since the previous reading; the tracker receives
	 * these increments.
	 */
	private void processFms(Map currentFms) {

		// The first reading, or the first after a reset, only becomes the baseline and records
		// nothing.
		if (lastFms == null) {
			lastFms = currentFms;
			return;
		}

		if (!firstFmsProcessed) {
			restoreState();
		}

		// A gap over 600000 ms (10 min) drops the baseline; this reading is not recorded and the
		// next one starts afresh.
		if (diffLong(TIME_UNIX_KEY, currentFms, lastFms) > 600000) {
			lastFms = null;
			return;
		}

		// A falling idle counter also resets. Because diffLong returns -1 when either reading
		// lacks idle, a reading without that key resets too.
		if (diffLong(IDLE_KEY, currentFms, lastFms) < 0) {
			lastFms = null;
			return;
		}

		// Fuel counts only when both fuel totals are present. Example: total 100.5 to 101.0 and
		// idle 20.1 to 20.2 record 0.5 used and 0.4 while driving; a negative driving share is
		// clamped to 0.
		if (currentFms.containsKey(TOTAL_FUEL_KEY) && currentFms.containsKey(FUEL_IDLE_KEY)) {
			double fuelUsed = diffDouble(TOTAL_FUEL_KEY, currentFms, lastFms);
			if (fuelUsed > 0) {
				tracker.recordFuel(fuelUsed);
			}

			double fuelUsedIdle = diffDouble(FUEL_IDLE_KEY, currentFms, lastFms);
			double fuelUsedLoading = fuelUsed - fuelUsedIdle;
			if (fuelUsedLoading < 0) {
				fuelUsedLoading = 0;
			}
			tracker.recordFuelDriving(fuelUsedLoading);
		}

		// When nothing was restored, the first baseline reading also becomes the over-speed
		// reference.
		if (referenceFms == null)
			referenceFms = lastFms;

		// Evaluated once per reading, because hasNewTotals also stores the new totals time.
		boolean updateTotals = hasNewTotals(currentFms);

		if (currentFms.containsKey(PTO_KEY)) {
			boolean pto = ((Boolean) currentFms.get(PTO_KEY)).booleanValue();
			tracker.setNeutral(pto);
		}

		Double speed = ((Double) currentFms.get(SPEED_KEY));
		long harshBrakes = diffLong(HARSH_BRAKES_KEY, currentFms, lastFms);
		// Counts one brake per rising run: 3 to 5 records 1, then 5 to 6 records none. Only an
		// unchanged count (diff 0) re-arms; a -1 from a missing key leaves the flag as it is.
		if (!harshBrakeActive && harshBrakes > 0) {
			tracker.recordHarshBrakes(1);
			harshBrakeActive = true;
		} else {
			if (harshBrakes == 0) {
				harshBrakeActive = false;
			}
		}

		long harshAccel = diffLong(HARSH_ACCEL_TH_KEY, currentFms, lastFms);

		if (harshAccel > 0) {
			tracker.recordHarshAccelerations((int) harshAccel);
		}

		long harshPedalAccel = diffLong(HARSH_ACC_PEDAL_KEY, currentFms, lastFms);
		if (harshPedalAccel > 0) {
			tracker.recordHarshPedalAccelerations((int) harshPedalAccel);
		}

		// Idle and driving diffs are passed as ints, and their sum as engine time; a missing
		// driving value arrives as -1.
		long idleTime = diffLong(IDLE_KEY, currentFms, lastFms);
		long drivingTime = diffLong(DRIVING_KEY, currentFms, lastFms);
		tracker.recordIdleAndDrive((int) idleTime, (int) drivingTime);
		tracker.recordEngine((int) (idleTime + drivingTime));

		// Over speed is checked only on readings with new totals, and diffs against referenceFms.
		// The diff is treated as seconds: with 40 and the default 30000 ms, the run start becomes
		// now - 40000, already past the threshold, so 40 is recorded and, as the run just began,
		// incrementOverRPMCount is called once.
		if (updateTotals) {
			long timeOverSpeed = diffLong(OVERSPEED_TH_KEY, currentFms, referenceFms);
			if (timeOverSpeed > 0) {
				if (overSpeedStart == -1) {
					overSpeedActive = true;
					overSpeedStart = Clock.currentTimeMillis() - (timeOverSpeed * 1000);
				}

				if (Clock.currentTimeMillis() > overSpeedStart + overSpeedThreshold) {
					tracker.recordOverSpeed((int) timeOverSpeed);
					if (overSpeedActive) {
						tracker.incrementOverRPMCount();
					}
				}
			} else {
				overSpeedStart = -1;
			}
			// Cleared after every totals update, so the count above is raised only on the update
			// that opened the run.
			overSpeedActive = false;
		}

		if (currentFms.containsKey(RPM_KEY)) {
			// The Double is truncated, e.g. 1850.7 becomes 1850.
			int rpm = ((Double) currentFms.get(RPM_KEY)).intValue();
			tracker.recordMaxRPM(rpm);
		}

		// A diff of 5 above the default threshold 1 records 5. The first such update of a run
		// (marker -1) calls incrementOverSpeedCount, and adding the diff moves the marker off -1
		// until a diff at or below the threshold ends the run.
		if (updateTotals) {
			long timeOverRPM = diffLong(OVER_RPM_TH_KEY, currentFms, lastFms);
			if (timeOverRPM > overRpmThreshold) {
				tracker.recordOverRPM((int) timeOverRPM);
				if (overRpmStart == -1)
					tracker.incrementOverSpeedCount();
				overRpmStart += timeOverRPM;
			} else {
				overRpmStart = -1;
			}
		}

		// Torque is recorded only at a speed above 0.
		if (speed != null && speed > 0 && currentFms.containsKey(TORQUE_KEY)) {
			double torque = ((Double) currentFms.get(TORQUE_KEY)).doubleValue();
			tracker.recordTorque(torque);
		}
		if (speed != null && speed > cruisableSpeed) {
			// Elapsed ms since the previous reading; the cast applies before the division, so 2500
			// ms records 2 s.
			long cruiseTime = diffLong(TIME_UNIX_KEY, currentFms, lastFms);
			if (cruiseTime > 0) {
				tracker.recordCruisable((int) cruiseTime / 1000);
			}

			long cruiseDuration = diffLong(CRUISE_KEY, currentFms, lastFms);
			if (cruiseDuration > 0) {
				tracker.recordCruise((int) cruiseDuration);
			}
		}

		// coastTime and coastDistance feed the coastable totals, while decelTime and decelDistance
		// feed coast time and distance; only increases count.
		long timeCoasting = diffLong(COAST_TIME_KEY, currentFms, lastFms);
		if (timeCoasting > 0) {
			tracker.recordCoastableTime((int) timeCoasting);
		}

		long distanceCoastable = diffLong(COAST_DISTANCE_KEY, currentFms, lastFms);
		if (distanceCoastable > 0) {
			tracker.recordCoastableDistance((int) distanceCoastable);
		}

		long timeCoasted = diffLong(DECEL_TIME_KEY, currentFms, lastFms);
		if (timeCoasted > 0) {
			tracker.recordCoast((int) timeCoasted);
		}

		long distanceCoasted = diffLong(DECEL_DISTANCE_KEY, currentFms, lastFms);
		if (distanceCoasted > 0) {
			tracker.recordCoastDistance((int) distanceCoasted);
		}

		// The new reading becomes the baseline only after every diff above, and referenceFms moves
		// only on totals updates. Persisting it lets createTracker resume from it after a restart.
		lastFms = currentFms;

		if (updateTotals) {
			referenceFms = currentFms;
		}
		persistentStore.put(LAST_FMS_KEY, currentFms, false);

		if (!firstFmsProcessed) {
			LOG.debug("First FMS data processed");
			firstFmsProcessed = true;
		}

		// Replays a send that arrived before this first complete pass.
		if (sendPending) {
			flush();
			sendPending = false;
		}
		tracker.notifyListeners();
	}

	/**
	 * Readings without totalsTimeUnix always count as new. Otherwise the old totalsTime is read
	 * before the assignment in the same expression, so the result is true only on a strict
	 * increase: -1 then 1000 gives true, and 1000 again gives false. The stored value follows the
	 * reading even when it goes back.
	 */
	private boolean hasNewTotals(Map currentFms) {
		if (!currentFms.containsKey(TOTALS_TIME_UNIX_KEY))
			return true;
		if (totalsTime < (totalsTime = ((Long) currentFms.get(TOTALS_TIME_UNIX_KEY)).longValue())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns -1 when either reading lacks the key, which callers cannot tell apart from a real
	 * drop of 1. Values must be Long objects, or the cast throws.
	 */
	private long diffLong(String key, Map currentFms, Map lastFms) {
		Long currentObj = (Long) currentFms.get(key);
		Long lastObj = (Long) lastFms.get(key);
		if (currentObj != null && lastObj != null) {
			return currentObj - lastObj;
		}
		return -1;
	}

	/**
	 * Same contract for Double values.
	 */
	private double diffDouble(String key, Map currentFms, Map lastFms) {
		Double currentObj = (Double) currentFms.get(key);
		Double lastObj = (Double) lastFms.get(key);
		if (currentObj != null && lastObj != null) {
			return currentObj - lastObj;
		}
		return -1;
	}

	private double getDouble(String key, Map currentFms) {
		Double obj = (Double) currentFms.get(key);
		if (obj == null)
			return -1;
		return obj;
	}

	/**
	 * Each parameter is applied only when present, as a decimal string; a non-numeric value throws
	 * NumberFormatException and leaves later parameters unapplied. The tracker is created at most
	 * once, the first time the enable flag parses as true, and a later false does not remove it.
	 */
	public void configurationUpdated(Map values) {
		String tmp = (String) values.get(CRUISABLE_SPEED_PARAM);
		if (tmp != null)
			cruisableSpeed = Integer.parseInt(tmp);
		tmp = (String) values.get(OVER_SPEED_PARAM);
		if (tmp != null)
			overSpeedThreshold = Long.parseLong(tmp);
		tmp = (String) values.get(AUTH_EVENT_THRESHOLD_PARAM);
		if (tmp != null)
			authEventThreshold = Integer.parseInt(tmp);
		tmp = (String) values.get(IDLE_THRESHOLD_PARAM);
		if (tmp != null)
			idleThreshold = Long.parseLong(tmp);
		tmp = (String) values.get(OVER_RPM_PARAM);
		if (tmp != null)
			overRpmThreshold = Integer.parseInt(tmp);

		tmp = (String) values.get(ENABLE_FMS_PARAM);
		if (tmp != null && tracker == null && Boolean.valueOf(tmp).booleanValue()) {
			tracker = createTracker();
		}
	}

	/**
	 * Copies the rpm and speed thresholds from the FMS service into the tracker.
	 */
	private void restoreState() {
		tracker.setRpmThreshold(fmsSink.getRpmThreshold());
		tracker.setSpeedThreshold(fmsSink.getSpeedThreshold());
	}
}
