/*
 * Holds one set of driving-style totals for a named source: times, counts, distances, clock and
 * odometer readings, fuel figures, RPM and torque peaks, and a per-type count of driving-behaviour
 * events. Most fields are plain setters. setMaxRPM and setMaxTorque only raise their peak, and
 * incrementTorque feeds the running total and count behind getAverageTorque.
 * incrementDrivingBehaviorEventTypeCount keeps the event total and the per-type map in step, and
 * getSummaryCopy builds a separate snapshot through the all-fields constructor.
 */
package com.zenvolio.service.drivingstyle;

import com.zenvolio.service.util.time.Clock;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Summary implements Serializable {

	/**
	 * Fixed serialVersionUID; changing it makes streams written with the current value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 9014622313484362996L;

	/**
	 * The only final field; it is set in both constructors and has no setter.
	 */
	private final String source;

	private int cruisableTime;

	private int cruiseTime;

	private int harshAccelerations;

	private int harshBrakes;

	private int idleTime;

	private int driveTime;
	
	private int engineTime;

	private int overRPMTime;
	private int overRPMCount;

	private int overSpeedTime;
	private int overSpeedCount;

	private int coastTime;

	private int coastableTime;

	private int coastDistance;

	private int coastableDistance;

	private int maxRPM;

	/**
	 * maxTorque, totalTorque and torqueMeasurementCount are all fed by incrementTorque, and the
	 * last two are read only by getAverageTorque and toString.
	 */
	private double maxTorque;
	private double totalTorque;
	private int torqueMeasurementCount;

	/**
	 * The short constructor fills referenceTime and referenceOdometer, while summaryTime and
	 * summaryOdometer stay 0 until their setters run.
	 */
	private long referenceTime;
	private long summaryTime;

	private long referenceOdometer;
	private long summaryOdometer;

	private double totalFuel;
	private double fuelDriving;
	private double fuelEconomy;

	private int drivingBehaviorEventCount;

	/**
	 * Keys are Integer event codes and values Integer counts; it is null until the first increment
	 * unless the full constructor was given a map.
	 */
	private Map drivingBehaviorEventTypeCount;
	
	private int harshPedalAccelerations;

	/**
	 * referenceTime comes from Clock.now() here; every counter starts at 0 and the event map at
	 * null.
	 */
	public Summary(String source, long odometer) {
		this.source = source;
		this.referenceTime = Clock.now();
		this.referenceOdometer = odometer;
	}

	/**
	 * Restores the stored fields. The int maxTorque is widened to double, totalTorque and
	 * torqueMeasurementCount stay 0, and the map reference is kept as passed, not copied.
	 */
	public Summary(long referenceTime, long summaryTime, String source, int harshBrakes, int harshAccelerations, int overSpeedTime, int overRPMTime,
			int idleTime, int cruiseTime, int cruisableTime, int driveTime, int engineTime, int coastTime, int coastableTime, int coastDistance,
			int coastableDistance, long referenceOdometer, long summaryOdometer, int maxTorque, int maxRPM, double totalFuel, double fuelDriving,
			double fuelEconomy, int overSpeedCount, int overRPMCount, int drivingBehaviorEventCount, Map drivingBehaviorEventTypeCount,
			int harshPedalAccelerations) {

		this.referenceTime = referenceTime;
		this.summaryTime = summaryTime;

		this.source = source;
		this.harshBrakes = harshBrakes;
		this.harshAccelerations = harshAccelerations;
		this.overSpeedTime = overSpeedTime;
		this.overRPMTime = overRPMTime;
		this.idleTime = idleTime;
		this.cruiseTime = cruiseTime;
		this.cruisableTime = cruisableTime;
		this.driveTime = driveTime;
		this.engineTime = engineTime;
		this.referenceOdometer = referenceOdometer;
		this.summaryOdometer = summaryOdometer;

		this.coastTime = coastTime;
		this.coastableTime = coastableTime;
		this.coastDistance = coastDistance;
		this.coastableDistance = coastableDistance;

		this.maxTorque = maxTorque;
		this.maxRPM = maxRPM;

		this.totalFuel = totalFuel;
		this.fuelDriving = fuelDriving;
		this.fuelEconomy = fuelEconomy;

		this.overSpeedCount = overSpeedCount;
		this.overRPMCount = overRPMCount;

		this.drivingBehaviorEventCount = drivingBehaviorEventCount;
		this.drivingBehaviorEventTypeCount = drivingBehaviorEventTypeCount;
		
		this.harshPedalAccelerations = harshPedalAccelerations;
	}

	public String getSource() {
		return source;
	}

	public long getReferenceTime() {
		return referenceTime;
	}

	public void setReferenceTime(long referenceTime) {
		this.referenceTime = referenceTime;
	}

	public long getSummaryTime() {
		return summaryTime;
	}

	public void setSummaryTime(long summaryTime) {
		this.summaryTime = summaryTime;
	}

	public long getReferenceOdometer() {
		return referenceOdometer;
	}

	public void setReferenceOdometer(long referenceOdometer) {
		this.referenceOdometer = referenceOdometer;
	}

	public long getSummaryOdometer() {
		return summaryOdometer;
	}

	public void setSummaryOdometer(long summaryOdometer) {
		this.summaryOdometer = summaryOdometer;
	}

	public int getHarshBrakes() {
		return harshBrakes;
	}

	public void setHarshBrakes(int harshBrakes) {
		this.harshBrakes = harshBrakes;
	}

	public int getHarshAccelerations() {
		return harshAccelerations;
	}

	public void setHarshAccelerations(int harshAccelerations) {
		this.harshAccelerations = harshAccelerations;
	}

	public int getOverSpeedTime() {
		return overSpeedTime;
	}

	public void setOverSpeedTime(int overSpeedTime) {
		this.overSpeedTime = overSpeedTime;
	}

	public int getOverRPMTime() {
		return overRPMTime;
	}

	public void setOverRPMTime(int overRPMTime) {
		this.overRPMTime = overRPMTime;
	}

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}

	public int getCruiseTime() {
		return cruiseTime;
	}

	public void setCruiseTime(int cruiseTime) {
		this.cruiseTime = cruiseTime;
	}

	public int getCruisableTime() {
		return cruisableTime;
	}

	public void setCruisableTime(int cruisableTime) {
		this.cruisableTime = cruisableTime;
	}

	public int getDriveTime() {
		return driveTime;
	}
	
	public void setDriveTime(int driveTime) {
		this.driveTime = driveTime;
	}
	
	public int getEngineTime() {
		return engineTime;
	}
	
	public void setEngineTime(int engineTime) {
		this.engineTime = engineTime;
	}
	
	public int getCoastTime() {
		return coastTime;
	}

	public void setCoastTime(int coastTime) {
		this.coastTime = coastTime;
	}

	public int getCoastableTime() {
		return coastableTime;
	}

	public void setCoastableTime(int coastableTime) {
		this.coastableTime = coastableTime;
	}

	public int getCoastDistance() {
		return coastDistance;
	}

	public void setCoastDistance(int coastDistance) {
		this.coastDistance = coastDistance;
	}

	public int getCoastableDistance() {
		return coastableDistance;
	}

	public void setCoastableDistance(int coastableDistance) {
		this.coastableDistance = coastableDistance;
	}

	public int getMaxRPM() {
		return maxRPM;
	}

	// only keeps the highest value seen
	public void setMaxRPM(int maxRPM) {
		// The peak starts at 0, so zero or negative readings never replace it; readings of 1800
		// and then 1500 leave 1800.
		if (maxRPM > this.maxRPM) {
			this.maxRPM = maxRPM;
		}
	}

	public double getTotalFuel() {
		return totalFuel;
	}

	public void setTotalFuel(double totalFuel) {
		this.totalFuel = totalFuel;
	}

	public double getFuelDriving() {
		return fuelDriving;
	}

	public void setFuelDriving(double fuelDriving) {
		this.fuelDriving = fuelDriving;
	}

	public double getFuelEconomy() {
		return fuelEconomy;
	}

	public void setFuelEconomy(double fuelEconomy) {
		this.fuelEconomy = fuelEconomy;
	}

	public double getMaxTorque() {
		return maxTorque;
	}

	// only keeps the highest value seen
	public void setMaxTorque(double maxTorque) {
		if (maxTorque > this.maxTorque) {
			this.maxTorque = maxTorque;
		}
	}

	/**
	 * Example: readings 200, 300 and 250 give totalTorque 750, a count of 3 and maxTorque 300.
	 */
	public void incrementTorque(double torque) {
		this.totalTorque += torque;
		this.torqueMeasurementCount++;
		setMaxTorque(torque);
	}

	/**
	 * Divides as double, then truncates: 750 over 3 gives 250 and 760 over 3 gives 253. With no
	 * readings, 0.0/0.0 is NaN, which the int cast turns into 0.
	 */
	public int getAverageTorque() {
		return (int) (this.totalTorque / (this.torqueMeasurementCount * 1.0));
	}

	public void incrementOverSpeedCount() {
		this.overSpeedCount++;
	}

	public int getOverSpeedCount() {
		return overSpeedCount;
	}

	public void setOverSpeedCount(int overSpeedCount) {
		this.overSpeedCount = overSpeedCount;
	}

	public void incrementOverRPMCount() {
		this.overRPMCount++;
	}

	public int getOverRPMCount() {
		return overRPMCount;
	}

	public void setOverRPMCount(int overRPMCount) {
		this.overRPMCount = overRPMCount;
	}

	public int getDrivingBehaviorEventCount() {
		return drivingBehaviorEventCount;
	}

	/**
	 * Returns the live map, not a copy, or null if none was passed in and no event has been
	 * counted.
	 */
	public Map getDrivingBehaviorEventTypes() {
		return drivingBehaviorEventTypeCount;
	}

	/**
	 * Raises the overall count and the per-type count together. Events 3, 3 and 5 give a total of
	 * 3 and a map of 3 to 2 and 5 to 1.
	 */
	public void incrementDrivingBehaviorEventTypeCount(int event) {
		drivingBehaviorEventCount++;

		if (drivingBehaviorEventTypeCount == null) {
			drivingBehaviorEventTypeCount = new HashMap();
		}

		// The int event is autoboxed to Integer, so lookups and puts use the same key type.
		Integer eventCount = (Integer) drivingBehaviorEventTypeCount.get(event);

		if (eventCount == null) {
			drivingBehaviorEventTypeCount.put(event, 1);
		}
		else {
			drivingBehaviorEventTypeCount.put(event, eventCount.intValue() + 1);
		}
	}
	
	public int getHarshPedalAccelerations() {
		return harshPedalAccelerations;
	}
	
	public void setHarshPedalAccelerations(int harshPedalAccelerations) {
		this.harshPedalAccelerations = harshPedalAccelerations;
	}

	/**
	 * maxTorque is truncated to int. totalTorque and the measurement count are not carried over,
	 * so the copy reports an average torque of 0. The event-type map is copied, so later
	 * increments on either object do not show in the other.
	 */
	public Summary getSummaryCopy() {
		return new Summary(this.getReferenceTime(), this.getSummaryTime(), this.getSource(), this.getHarshBrakes(), this.getHarshAccelerations(),
				this.getOverSpeedTime(), this.getOverRPMTime(), this.getIdleTime(), this.getCruiseTime(), this.getCruisableTime(), this.getDriveTime(), this.getEngineTime(),
				this.getCoastTime(), this.getCoastableTime(), this.getCoastDistance(), this.getCoastableDistance(), this.getReferenceOdometer(),
				this.getSummaryOdometer(), (int) this.getMaxTorque(), this.getMaxRPM(), this.getTotalFuel(), this.getFuelDriving(), this.getFuelEconomy(),
				this.getOverSpeedCount(), this.getOverRPMCount(), this.getDrivingBehaviorEventCount(),
				this.drivingBehaviorEventTypeCount == null ? null : new HashMap(this.drivingBehaviorEventTypeCount), this.getHarshPedalAccelerations());
	}

	/**
	 * Lists every scalar field, totalTorque and torqueMeasurementCount included, but leaves out
	 * the per-type event map.
	 */
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Summary [source=");
		builder.append(source);
		builder.append(", cruisableTime=");
		builder.append(cruisableTime);
		builder.append(", cruiseTime=");
		builder.append(cruiseTime);
		builder.append(", harshAccelerations=");
		builder.append(harshAccelerations);
		builder.append(", harshBrakes=");
		builder.append(harshBrakes);
		builder.append(", idleTime=");
		builder.append(idleTime);
		builder.append(", driveTime=");
		builder.append(driveTime);
		builder.append(", engineTime=");
		builder.append(engineTime);
		builder.append(", overRPMTime=");
		builder.append(overRPMTime);
		builder.append(", overRPMCount=");
		builder.append(overRPMCount);
		builder.append(", overSpeedTime=");
		builder.append(overSpeedTime);
		builder.append(", overSpeedCount=");
		builder.append(overSpeedCount);
		builder.append(", coastTime=");
		builder.append(coastTime);
		builder.append(", coastableTime=");
		builder.append(coastableTime);
		builder.append(", coastDistance=");
		builder.append(coastDistance);
		builder.append(", coastableDistance=");
		builder.append(coastableDistance);
		builder.append(", maxRPM=");
		builder.append(maxRPM);
		builder.append(", maxTorque=");
		builder.append(maxTorque);
		builder.append(", totalTorque=");
		builder.append(totalTorque);
		builder.append(", torqueMeasurementCount=");
		builder.append(torqueMeasurementCount);
		builder.append(", referenceTime=");
		builder.append(referenceTime);
		builder.append(", summaryTime=");
		builder.append(summaryTime);
		builder.append(", referenceOdometer=");
		builder.append(referenceOdometer);
		builder.append(", summaryOdometer=");
		builder.append(summaryOdometer);
		builder.append(", totalFuel=");
		builder.append(totalFuel);
		builder.append(", fuelDriving=");
		builder.append(fuelDriving);
		builder.append(", fuelEconomy=");
		builder.append(fuelEconomy);
		builder.append(", drivingBehaviorEventCount=");
		builder.append(drivingBehaviorEventCount);
		builder.append(", harshPedalAccelerations=");
		builder.append(harshPedalAccelerations);		
		builder.append("]");
		return builder.toString();
	}

}
