/*
 * Static checks that compare the record kept from the last ignition off with a current record and
 * return an event map when a configured threshold is crossed. detectEvent routes by event name;
 * only the fuel level check compares values, and the other detectors return null, so those names
 * produce no event. isRpmAbove is a separate gate on the current record's rpm.
 */
package com.zenvolio.service.fms;

import java.util.HashMap;
import java.util.Map;

public class FmsEventDetector {

	public static final String FUEL_LEVEL_EVENT = "fuelLevel";
	public static final String SERVICE_DISTANCE_EVENT = "serviceDistance";
	public static final String ENGINE_TEMPERATURE_EVENT = "engineTemperature";
	public static final String OVER_SPEED_EVENT = "overSpeed";
	public static final String OVER_RPM_EVENT = "overRpm";
	public static final String HARSH_BRAKES_EVENT = "harshBrakes";
	public static final String HARSH_ACCELS_EVENT = "harshAccels";
	public static final String EDR_EVENT = "edr";

	/**
	 * True only when the record holds an rpm Double strictly above the threshold; a null record or
	 * missing rpm gives false, and a non-Double value fails the cast.
	 */
	public static boolean isRpmAbove(Map currentRecord, final int rmpThreshold) {
		if (currentRecord == null) {
			return false;
		}
		
		final Double rpm = (Double) currentRecord.get(FmsKeys.RPM);
		if (rpm == null) {
			return false;
		}
		
		if (rpm.doubleValue() > rmpThreshold) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null when either record is null, the name matches none of the seven names, or the
	 * chosen detector finds nothing.
	 */
	public static Map detectEvent(String type, Map lastRecord, Map currentRecord, Long threshold) {
		if (lastRecord == null || currentRecord == null) {
			return null;
		}
		
		if (FUEL_LEVEL_EVENT.equals(type)) {
			return detectFuelLevelEvent(lastRecord, currentRecord, threshold);
		} else if (SERVICE_DISTANCE_EVENT.equals(type)) {
			return detectServiceDistanceEvent(lastRecord, currentRecord, threshold);
		} else if (ENGINE_TEMPERATURE_EVENT.equals(type)) {
			return detectEngineTemperatureEvent(lastRecord, currentRecord, threshold);
		} else if (OVER_SPEED_EVENT.equals(type)) {
			return detectOverSpeedEvent(lastRecord, currentRecord, threshold);
		} else if (OVER_RPM_EVENT.equals(type)) {
			return detectOverRpmEvent(lastRecord, currentRecord, threshold);
		} else if (HARSH_BRAKES_EVENT.equals(type)) {
			return detectHarshBrakesEvent(lastRecord, currentRecord, threshold);
		} else if (HARSH_ACCELS_EVENT.equals(type)) {
			return detectHarshAccelsEvent(lastRecord, currentRecord, threshold);
		}
		
		return null;
	}
	
	/**
	 * Needs a non-null threshold and a fuel level in both records, stored as Doubles; otherwise
	 * returns null.
	 */
	private static Map detectFuelLevelEvent(Map lastRecord, Map currentRecord, Long threshold) {
		if (threshold == null) {
			return null;
		}
		
		final long eventThreshold = threshold.longValue();
		
		if (lastRecord.containsKey(FmsKeys.FUEL_LEVEL) && currentRecord.containsKey(FmsKeys.FUEL_LEVEL)) {
			final double diff = ((Double) currentRecord.get(FmsKeys.FUEL_LEVEL)).doubleValue() - ((Double) lastRecord.get(FmsKeys.FUEL_LEVEL)).doubleValue(); 
			// A positive threshold fires on a rise of at least that much, zero or negative on a
			// drop to or below it: threshold 10 with 40 then 52 gives diff 12 and fires; threshold
			// -10 with 40 then 28 gives -12 and fires.
			boolean eventFlag = eventThreshold > 0 ? diff >= eventThreshold : diff <= eventThreshold;
			if (eventFlag) {
				final Map eventData = new HashMap();
				eventData.put("property", FUEL_LEVEL_EVENT);
				eventData.put("threshold", threshold);
				eventData.put("old-value", lastRecord.get(FmsKeys.FUEL_LEVEL));
				eventData.put("new-value", currentRecord.get(FmsKeys.FUEL_LEVEL));
				return eventData;
			}
		}
						
		return null;
	}

	private static Map detectServiceDistanceEvent(Map lastRecord, Map currentRecord, Long threshold) {
		return null;
	}

	private static Map detectEngineTemperatureEvent(Map lastRecord, Map currentRecord, Long threshold) {
		return null;
	}

	private static Map detectOverSpeedEvent(Map lastRecord, Map currentRecord, Long threshold) {
		return null;
	}

	private static Map detectOverRpmEvent(Map lastRecord, Map currentRecord, Long threshold) {
		return null;
	}

	private static Map detectHarshBrakesEvent(Map lastRecord, Map currentRecord, Long threshold) {
		return null;
	}

	private static Map detectHarshAccelsEvent(Map lastRecord, Map currentRecord, Long threshold) {
		return null;
	}
}
