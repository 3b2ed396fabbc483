/*
 * Holds the scoring parameters as static floats shared by the whole process, so every
 * DrivingStyleSummaries instance scores with the same values. DrivingStyleUiService.applyFactors
 * writes all of them together, and the category methods of DrivingStyleSummaries read them during
 * update. Each one is 0 until that first write.
 */
package com.zenvolio.service.drivingstyleui;

public class DrivingStyleFactors {

	/**
	 * Distance over which one event costs the full 100 points: with a factor of 5000 and a
	 * distance of 10000, each harsh brake, acceleration or pedal acceleration takes 50 points off
	 * its category.
	 */
	private static float brakeFactor;
	private static float harshAccelerationFactor;
	private static float harshPedalAccelerationFactor;

	/**
	 * Over-speed and over-rpm factors divide drive time, and the idle factor divides engine time,
	 * in the same way the event factors divide distance.
	 */
	private static float overSpeedFactor;
	private static float overRpmFactor;
	private static float idleFactor;
	/**
	 * Percentage of cruisable time that counts as a full cruise score; used only when greater than
	 * 0 and at most 100.
	 */
	private static float cruiseTimeFactor;

	/**
	 * A cruisable time below this gives a cruise score of 100 without any calculation.
	 */
	private static float cruiseTimeThreshold;

	/**
	 * Percentage of coastable distance that counts as full; outside 0 exclusive to 100 inclusive
	 * the coast score is fixed at 100.
	 */
	private static float coastFactor;

	/**
	 * Coastable distance must be strictly greater than this for the coast score to be calculated.
	 */
	private static float coastableDistanceThreshold;

	private static float drivingBehaviorFactor;

	public static float getBrakeFactor() {
		return brakeFactor;
	}

	public static void setBrakeFactor(float brakeFactor) {

		DrivingStyleFactors.brakeFactor = brakeFactor;
	}

	public static float getHarshAccelerationFactor() {
		return harshAccelerationFactor;
	}

	public static void setHarshAccelerationFactor(float harshAccelerationFactor) {
		DrivingStyleFactors.harshAccelerationFactor = harshAccelerationFactor;
	}

	public static float getHarshPedalAccelerationFactor() {
		return harshPedalAccelerationFactor;
	}

	public static void setHarshPedalAccelerationFactor(
			float harshPedalAccelerationFactor) {
		DrivingStyleFactors.harshPedalAccelerationFactor = harshPedalAccelerationFactor;
	}

	public static float getOverSpeedFactor() {
		return overSpeedFactor;
	}

	public static void setOverSpeedFactor(float overSpeedFactor) {
		DrivingStyleFactors.overSpeedFactor = overSpeedFactor;
	}

	public static float getOverRpmFactor() {
		return overRpmFactor;
	}

	public static void setOverRpmFactor(float overRpmFactor) {
		DrivingStyleFactors.overRpmFactor = overRpmFactor;
	}

	public static float getIdleFactor() {
		return idleFactor;
	}

	public static void setIdleFactor(float idleFactor) {
		DrivingStyleFactors.idleFactor = idleFactor;
	}

	public static float getCruiseTimeFactor() {

		return cruiseTimeFactor;
	}

	public static void setCruiseTimeFactor(float cruiseTimeFactor) {
		DrivingStyleFactors.cruiseTimeFactor = cruiseTimeFactor;
	}

	public static float getCruiseTimeThreshold() {

		return cruiseTimeThreshold;
	}

	public static void setCruiseTimeThreshold(float cruiseTimeThreshold) {
		DrivingStyleFactors.cruiseTimeThreshold = cruiseTimeThreshold;
	}

	public static float getCoastFactor() {
		return coastFactor;
	}

	public static void setCoastFactor(float coastFactor) {
		DrivingStyleFactors.coastFactor = coastFactor;
	}

	public static float getCoastableDistanceThreshold() {
		return coastableDistanceThreshold;
	}

	public static void setCoastableDistanceThreshold(
			float coastableDistanceThreshold) {
		DrivingStyleFactors.coastableDistanceThreshold = coastableDistanceThreshold;
	}

	public static float getDrivingBehaviorFactor() {
		return drivingBehaviorFactor;
	}

	public static void setDrivingBehaviorFactor(float drivingBehaviorFactor) {
		DrivingStyleFactors.drivingBehaviorFactor = drivingBehaviorFactor;
	}
}
