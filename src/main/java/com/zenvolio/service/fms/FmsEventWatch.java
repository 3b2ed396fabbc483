/*
 * Raises fuel level events across ignition cycles. On ignition off it keeps and persists the last
 * record that passed the rpm and delay gate. After the next ignition on, the first record that
 * passes the gate is compared once with that stored record. Configuration updates fill the
 * threshold maps, FmsEventDetector does the comparison, and results go to FmsService.logFmsEvent.
 * EDR lines are also collected until a full set is seen and sent as one event. setManager and
 * restoreState must run before events arrive, since sending and persisting use them.
 */
package com.zenvolio.service.fms;

import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.time.Clock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FmsEventWatch implements ConfigurationObserver {
	
	private static final String PARAM_EVENT_FUEL_LEVEL_THRESHOLD = "paramEventFuelLevelThreshold";
	private static final String PARAM_EVENT_FUEL_LEVEL_DELAY = "paramEventFuelLevelDelay";
	private static final String PARAM_EVENT_SERVICE_DISTANCE_THRESHOLD = "paramEventServiceDistanceThreshold";
	private static final String PARAM_EVENT_ENGINE_TEMPERATURE_THRESHOLD = "paramEventEngineTemperatureThreshold";
	private static final String PARAM_EVENT_OVER_SPEED_THRESHOLD = "paramEventOverSpeedThreshold";
	private static final String PARAM_EVENT_OVER_RPM_THRESHOLD = "paramEventOverRpmThreshold";
	private static final String PARAM_EVENT_HARSH_BRAKES_THRESHOLD = "paramEventHarshBrakesThreshold";
	private static final String PARAM_EVENT_HARSH_ACCELS_THRESHOLD = "paramEventHarshAccelsThreshold";
	private static final String PARAM_MIN_RPM_ENGINE_RUNNING = "paramMinRPMEngineRunning";

	private static final String LAST_IGNITION_OFF_RECORD = "lastignitionoffrecord";
	
	private FmsService manager;
	private PersistenceStore persistence;
	
	private boolean ignitionOn;
	private Map lastIgnitionOffData;
	
	/**
	 * Latest record that passed the gate in checkEventThresholds; it becomes the ignition-off
	 * record.
	 */
	private Map ignitionData;
	/**
	 * Set on ignition on and cleared after the one threshold check; while set, no new ignition-off
	 * record is saved.
	 */
	private boolean eventsPending = false;
	
	private long delayMillis;
	private long ignitionTime = -1L;
	/**
	 * Default engine-running rpm until configuration supplies one.
	 */
	private int minRpm = 1000;

	/**
	 * Holds fuel level and service distance thresholds, the only ones evaluated after ignition on;
	 * the other five names go to alarmThresholds.
	 */
	private Map fuelLevelThresholds = new HashMap();
	private Map alarmThresholds = new HashMap();
	
	private Map edrData;
	
	
	public FmsEventWatch() {
		System.out.println("FMS Event Watch created");
	}
	
	public void setManager(FmsService manager) {
		this.manager = manager;
	}
	
	/**
	 * Keeps the store for later writes and loads the record saved at the last ignition off; a
	 * failed read leaves lastIgnitionOffData unchanged.
	 */
	public void restoreState(PersistenceStore persistence) {
		this.persistence = persistence;
		try {
			this.lastIgnitionOffData = (Map) persistence.get(LAST_IGNITION_OFF_RECORD, false);
		} catch (final Exception e) {
		}
	}

	/**
	 * Settings arrive as strings; a missing key keeps the current value, and non-numeric text
	 * throws NumberFormatException.
	 */
	public void configurationUpdated(Map config) {
		final String delay = (String) config.get(PARAM_EVENT_FUEL_LEVEL_DELAY); 
		if (delay != null) {
			delayMillis = Long.parseLong(delay);
		}

		final String minRpmSetting = (String) config.get(PARAM_MIN_RPM_ENGINE_RUNNING);
		if (minRpmSetting != null) {
			minRpm = Integer.parseInt(minRpmSetting);
		}
		
		updateThreshold(FmsEventDetector.FUEL_LEVEL_EVENT, (String) config.get(PARAM_EVENT_FUEL_LEVEL_THRESHOLD));
		updateThreshold(FmsEventDetector.SERVICE_DISTANCE_EVENT, (String) config.get(PARAM_EVENT_SERVICE_DISTANCE_THRESHOLD));
		
		updateAlarmThreshold(FmsEventDetector.ENGINE_TEMPERATURE_EVENT, (String) config.get(PARAM_EVENT_ENGINE_TEMPERATURE_THRESHOLD));
		updateAlarmThreshold(FmsEventDetector.OVER_SPEED_EVENT, (String) config.get(PARAM_EVENT_OVER_SPEED_THRESHOLD));
		updateAlarmThreshold(FmsEventDetector.OVER_RPM_EVENT, (String) config.get(PARAM_EVENT_OVER_RPM_THRESHOLD));
		updateAlarmThreshold(FmsEventDetector.HARSH_BRAKES_EVENT, (String) config.get(PARAM_EVENT_HARSH_BRAKES_THRESHOLD));
		updateAlarmThreshold(FmsEventDetector.HARSH_ACCELS_EVENT, (String) config.get(PARAM_EVENT_HARSH_ACCELS_THRESHOLD));
	}
	
	private void updateThreshold(String name, String threshold) {
		storeThreshold(name, threshold, fuelLevelThresholds);
	}

	private void updateAlarmThreshold(String name, String threshold) {
		storeThreshold(name, threshold, alarmThresholds);
	}
	
	/**
	 * Zero means off and is not stored, so it leaves any earlier threshold for that name in place;
	 * non-numeric text throws NumberFormatException.
	 */
	private void storeThreshold(String name, String threshold, final Map thresholds) {
		if (threshold == null) {
			return;
		}
		
		final Long spec = new Long(threshold);
		if (spec.longValue() != 0L) {
			thresholds.put(name, spec);
		}
	}
	
	public void checkEventThresholds(final int dataType, final long timeMillis, final String sourceType, final Map data) {
		// Example: ignition at 1000 with a 30000 ms delay ignores records up to 31000 and accepts
		// them from 31001 on, once rpm is above minRpm.
		if (!ignitionOn || !FmsEventDetector.isRpmAbove(data, minRpm) || Clock.now() <= ignitionTime + delayMillis) {
			return;
		}
		
		ignitionData = data;
		
		if (!fuelLevelThresholds.isEmpty() && eventsPending) {
			for (final Iterator iter = fuelLevelThresholds.entrySet().iterator(); iter.hasNext();) {
				final Map.Entry entry = (Map.Entry) iter.next();
				// Gives null while no ignition-off record exists, and sendEvent drops null
				// results.
				final Map eventData = FmsEventDetector.detectEvent((String) entry.getKey(), lastIgnitionOffData, data, (Long) entry.getValue());
				sendEvent(sourceType, eventData, data);
			}
			eventsPending = false;
		}
	}
	
	public void handleEdrEvent(final long timeMillis, final String sourceType, final String edrLine, Map data) {
		if (edrData == null) {
			edrData = new HashMap();
			edrData.put("property", FmsEventDetector.EDR_EVENT);
		}
		
		// The key runs from index 1 up to the first comma, skipping the first character, and the
		// rest is the value; a line without a comma is ignored.
		final int pos = edrLine.indexOf(',');
		if (pos != -1) {
			final String key = edrLine.substring(1, pos);
			final String val = edrLine.substring(pos + 1);
			edrData.put(key, val);
			// The set is sent only when EDRpost2 arrives after the other three keys; a later
			// duplicate key just overwrites its value.
			if ("EDRpost2".equals(key) && edrData.containsKey("EDRpre1") && edrData.containsKey("EDRpre2") && edrData.containsKey("EDRpost1")) {
				sendEvent(sourceType, edrData, data);
				// The sent map is emptied right after logFmsEvent returns, and a new one is
				// started on the next line.
				edrData.clear();
				edrData = null;
			}
		}
		
	}
	
	private void sendEvent(String sourceType, Map eventData, Map data) {
		if (eventData != null) {
			manager.logFmsEvent(sourceType, eventData, data);
		}
	}
	
	public void onIgnitionEvent(final IgnitionEvent event) {
		ignitionOn = event.isOn();
		
		if (!ignitionOn) {
			boolean changed = true;
			
			// A boot event counts as a change only when the state differs from the last boot.
			if (event.isBootEvent()) {
				changed = event.isChangedSinceLastBoot();
			}
			
			// Saved only once this cycle's threshold check has run, so a cycle where the engine
			// never passed the gate keeps the earlier off record.
			if (!eventsPending && changed && ignitionData != null) {
				lastIgnitionOffData = ignitionData;
				persistence.put(LAST_IGNITION_OFF_RECORD, ignitionData, false);
			}
		} else {
			ignitionTime = event.getIgnitionTime();
			eventsPending = true;
		}
	}
	
	/**
	 * These callbacks take no action here.
	 */
	public void onData(long timeMillis, Map data) {
	}

	public void onState(long timeMillis, boolean connected) {
	}

	public void onValues(long timeMillis, Map data) {
	}

	public void reset() {
	}

	public void close() {
	}

}
