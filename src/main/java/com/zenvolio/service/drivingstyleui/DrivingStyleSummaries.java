/*
 * Turns one DrivingStyleSummary into per-category scores from 0 to 100, each held in a
 * SummaryEntry keyed by category name, and combines them into a weighted total. update first
 * copies times and odometer readings and fills engine and drive time when they are reported as -1.
 * It then runs one method per category, which reads driveTime, engineTime or distance from that
 * first step, so the order inside update matters. Entries are created on first lookup, and code
 * that iterates the map locks it itself.
 */
package com.zenvolio.service.drivingstyleui;

import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DrivingStyleSummaries {

	private long referenceTime;
	private long summaryTime;

	private int engineTime;
	private int driveTime;

	private long referenceOdometer;
	private long summaryOdometer;

	private long distance;

	/**
	 * Category name to SummaryEntry; the synchronized wrapper covers single calls only, so
	 * iteration below holds the map's lock explicitly.
	 */
	private Map entries = Collections.synchronizedMap(new HashMap());

	private String source;

	private DrivingStyleSummaries() {
	}

	public DrivingStyleSummaries(String source) {
		this.source = source;
	}

	/**
	 * Clearing the entries means the next update recreates each one through getEntry.
	 */
	public void reset() {
		referenceTime = 0;
		summaryOdometer = 0;
		engineTime = 0;
		driveTime = 0;
		referenceOdometer = 0;
		summaryOdometer = 0;
		distance = 0;

		entries.clear();
	}

	public String getSource() {
		return source;
	}

	public long getReferenceTime() {
		return referenceTime;
	}

	public long getEngineTime() {
		return engineTime;
	}

	public long getDistance() {
		return distance;
	}

	public void update(DrivingStyleSummary summary) {

		this.referenceTime = summary.getReferenceTime();
		this.summaryTime = summary.getSummaryTime();

		// -1 means the value is not reported and has to be derived
		if (summary.getEngineTime() == -1) {
			// For example, a reference time of 1,000,000 and a summary time of 1,600,000 give 600.
			this.engineTime = (int) ((summaryTime - referenceTime) / 1000f);
		} else {
			this.engineTime = summary.getEngineTime();
		}

		if (summary.getDriveTime() == -1) {
			// Uses the engineTime set just above, so the engine time branch must stay first.
			this.driveTime = engineTime - summary.getIdleTime();
		} else {
			this.driveTime = summary.getDriveTime();
		}

		this.referenceOdometer = summary.getReferenceOdometer();
		this.summaryOdometer = summary.getSummaryOdometer();

		this.distance = summaryOdometer - referenceOdometer;

		// Each category method reads the shared factors at this moment, so a changed factor takes
		// effect on the next update.
		updateCruise(summary);
		updateOverSpeed(summary);
		updateIdle(summary);
		updateOverRpm(summary);
		updateAccel(summary);
		updatePedalAccel(summary);

		updateBrake(summary);

		updateCoast(summary);

		updateBehavior(summary);
	}

	private void updateCruise(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("cruise");


		// The non-zero check guards the division; a zero cruisable time, or one under the
		// threshold, scores 100.
		if (summary.getCruisableTime() != 0
				&& summary.getCruisableTime() >= DrivingStyleFactors
						.getCruiseTimeThreshold()) {

			// Share of cruisable time spent cruising: 330 of 1000 gives 100 / 1000 * 330 = 33, a
			// factor of 50 then doubles it to 66, and setCalculatedValue caps anything above 100.
			int cruise = (int) (100f / summary.getCruisableTime() * summary
					.getCruiseTime());

			float divisor = DrivingStyleFactors.getCruiseTimeFactor();

			if (divisor > 0 && divisor <= 100) {
				cruise = (int) (cruise * (100f / divisor));
			}

			entry.setCalculatedValue(cruise);
		} else {
			entry.setCalculatedValue(100);
		}

		entry.setValue(summary.getCruiseTime());

	}

	private void updateCoast(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("coast");


		// Unlike cruise, the threshold test is strict, and a factor out of range gives 100 rather
		// than the raw share.
		if (summary.getCoastableDistance() != 0
				&& summary.getCoastableDistance() > DrivingStyleFactors
						.getCoastableDistanceThreshold()) {

			float divisor = DrivingStyleFactors.getCoastFactor();

			if (divisor > 0 && divisor <= 100) {
				// Coast share as a percentage, divided by the factor percentage and capped at 100:
				// 300 of 1000 is 30, and 30 / 60 * 100 gives 50.
				int coast = (int) Math.min((float) summary.getCoastDistance()
						/ summary.getCoastableDistance() * 100f / divisor * 100f,
						100f);

				entry.setCalculatedValue(coast);

			} else {
				entry.setCalculatedValue(100);
			}
		} else {
			entry.setCalculatedValue(100);
		}
		entry.setValue(summary.getCoastDistance());

	}

	private void updateOverSpeed(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("overSpeed");


		if (summary.getOverSpeedTime() != 0) {
			// Penalty per unit is 100 divided by the number of factor-sized slices in drive time:
			// driveTime 3000 with factor 600 gives 5 slices at 20 points each, so 2 units score
			// 60. A driveTime of 0 makes the penalty infinite, and the clamp gives 0.
			entry.setCalculatedValue(100
					- (int) (100f / (driveTime / DrivingStyleFactors
							.getOverSpeedFactor()) * summary.getOverSpeedTime()));

		} else {
			entry.setCalculatedValue(100);
		}
		entry.setValue(summary.getOverSpeedTime());
	}

	private void updateIdle(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("idle");


		if (summary.getIdleTime() != 0) {
			// The same scheme against engineTime: engine time 1000 with idle factor 10 gives 100
			// slices at one point each, so 30 units of idle time score 70.
			entry.setCalculatedValue(100
					- (int) (100f / (engineTime / DrivingStyleFactors
							.getIdleFactor()) * summary.getIdleTime()));
		} else {
			entry.setCalculatedValue(100);
		}
		entry.setValue(summary.getIdleTime());
	}

	private void updateOverRpm(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("overRpm");


		if (summary.getOverRPMTime() != 0) {
			entry.setCalculatedValue(100
					- (int) (100f / (driveTime / DrivingStyleFactors
							.getOverRpmFactor()) * summary.getOverRPMTime()));

		} else {
			entry.setCalculatedValue(100);
		}
		entry.setValue(summary.getOverRPMTime());
	}

	private void updateAccel(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("accel");


		if (summary.getHarshAccelerations() != 0) {
			// Distance-based: distance 10000 with factor 5000 gives 2 slices at 50 points per
			// event, so one harsh acceleration scores 50 and two score 0; zero distance with any
			// event scores 0.
			entry.setCalculatedValue(100
					- (int) (100f / (distance / DrivingStyleFactors
							.getHarshAccelerationFactor()) * summary
							.getHarshAccelerations()));
		} else {
			entry.setCalculatedValue(100);
		}
		entry.setValue(summary.getHarshAccelerations());
	}

	private void updatePedalAccel(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("pedalaccel");


		if (summary.getHarshPedalAccelerations() != 0) {
			entry.setCalculatedValue(100
					- (int) (100f / (distance / DrivingStyleFactors
							.getHarshPedalAccelerationFactor()) * summary
							.getHarshPedalAccelerations()));
		} else {
			entry.setCalculatedValue(100);
		}
		entry.setValue(summary.getHarshPedalAccelerations());
	}

	private void updateBrake(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("brake");


		if (summary.getHarshBrakes() != 0) {
			entry.setCalculatedValue(100
					- (int) (100f / (distance / DrivingStyleFactors
							.getBrakeFactor()) * summary.getHarshBrakes()));
		} else {
			entry.setCalculatedValue(100);
		}
		entry.setValue(summary.getHarshBrakes());
	}

	private void updateBehavior(DrivingStyleSummary summary) {

		SummaryEntry entry = getEntry("behavior");


		if (summary.getDrivingBehaviorEventCount() != 0) {
			entry.setCalculatedValue(100
					- (int) (100f / (distance / DrivingStyleFactors
							.getDrivingBehaviorFactor()) * summary
							.getDrivingBehaviorEventCount()));
		} else {
			entry.setCalculatedValue(100);
		}
		entry.setValue(summary.getDrivingBehaviorEventCount());
	}

	/**
	 * Creates and stores an empty entry on first use, so every category is in the map once update
	 * has run.
	 */
	private SummaryEntry getEntry(String key) {
		SummaryEntry entry = (SummaryEntry) entries.get(key);

		if (entry == null) {
			entry = new SummaryEntry(key);
			entries.put(entry.getKey(), entry);
		}

		return entry;
	}

	public List getSortedEntries() {
		// Returns a new list sorted by descending weight through SummaryEntry.compareTo; changing
		// the list leaves the map untouched.
		LinkedList list = new LinkedList(entries.values());
		Collections.sort(list);

		return list;
	}

	public float getTotalScore() {

		// Each entry adds value * weight / 10: value 80 at weight 50 adds 400, and value 100 at
		// weight 50 adds 500. The sum of 900 then becomes (int) 90 / 10 = 9.0, so with weights
		// summing to 100 the total runs from 0 to 10.
		float score = 0.0f;

		synchronized (entries) {

			Iterator iter = entries.values().iterator();
			while (iter.hasNext()) {
				SummaryEntry summary = (SummaryEntry) iter.next();

				// weighted sum of the per-category values
				score += summary.getCalculatedValue()
						* (summary.getWeight() / 100f) * 10f;
			}

			// truncated to one decimal
			score = (int) (score / 10f) / 10f;
		}

		return score;
	}

	/**
	 * Builds a throwaway instance holding one zero-valued entry per key in
	 * DrivingStyleKeys.BEHAVIOR_TYPES, and returns those entries sorted by weight.
	 */
	public static List createAll() {
		DrivingStyleSummaries s = new DrivingStyleSummaries();

		for (int i = 0; i < DrivingStyleKeys.BEHAVIOR_TYPES.length; i++) {
			s.getEntry(DrivingStyleKeys.BEHAVIOR_TYPES[i]);
		}

		return s.getSortedEntries();
	}

	@Override
	public String toString() {

		StringBuffer buffer = new StringBuffer();

		// The lock is released before getTotalScore, which takes the same lock again.
		synchronized (entries) {
			Iterator iter = entries.values().iterator();

			while (iter.hasNext()) {
				buffer.append(iter.next());
				if (iter.hasNext()) {
					buffer.append("\n");
				}
			}
		}

		return "[" + "[Summary] total:" + getTotalScore() + ", summaries: "
				+ "\n" + buffer.toString() + "]";
	}
}
