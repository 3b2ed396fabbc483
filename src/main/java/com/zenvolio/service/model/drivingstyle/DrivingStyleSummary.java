/*
 * Serializable snapshot of driving statistics between a reference point and a summary point, each
 * given as a time and an odometer value. It holds counts of harsh events and threshold breaches,
 * time and distance measures, torque, RPM and fuel figures, the thresholds used, and a map of
 * event types with their counts. Values are set once through the constructor and read through
 * getters. The custom readObject and writeObject keep the default serialized form, but make
 * driveTime and engineTime default to -1 when a stream lacks them.
 */
package com.zenvolio.service.model.drivingstyle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

public class DrivingStyleSummary implements Serializable {

	/**
	 * Serial version uid.
	 */
	private static final long serialVersionUID = -1991937280828499698L;

	private final String source;

	private final long referenceTime;

	private final long summaryTime;

	private final int harshBrakes;

	private final int harshAccelerations;

	private final int overSpeedTime;

	private final int overRPMTime;

	private final int idleTime;

	private final int cruiseTime;

	private final int cruisableTime;

	/**
	 * This field is not final so that readObject can reset it. The -1 initializer is replaced by
	 * the constructor argument and does not run during deserialization.
	 */
	private int driveTime = -1;

	/**
	 * Handled the same way as driveTime.
	 */
	private int engineTime = -1;

	/**
	 * coastTime pairs with coastableTime and coastDistance with coastableDistance, as cruiseTime
	 * does with cruisableTime; each value is passed separately, and nothing here checks one
	 * against its partner.
	 */
	private final int coastTime;

	private final int coastableTime;

	private final int coastDistance;

	private final int coastableDistance;

	private final long referenceOdometer;

	private final long summaryOdometer;

	private final int averageTorque;

	private final double maxTorque;

	private final int maxRPM;

	private final double totalFuel;

	private final double fuelDriving;

	private final double fuelEconomy;

	private final int overSpeedCount;

	private final int overRPMCount;

	/**
	 * Not final, unlike most fields here, but only the constructor assigns it.
	 */
	private int rpmThreshold;

	private int speedThreshold;

	private final int drivingBehaviorEventCount;

	/**
	 * Stored as passed. For serialization to succeed, the map and its keys and values must be
	 * serializable, or writing throws NotSerializableException.
	 */
	private final Map drivingBehaviorEventTypeCount;

	private final int harshPedalAccelerations;

	/**
	 * The parameter order differs from the field order: both times come before source. Most
	 * parameters are ints, so swapping two of them still compiles and silently mixes up the
	 * values; check the argument order at every call.
	 */
	public DrivingStyleSummary(long referenceTime, long summaryTime,
			String source, int harshBrakes, int harshAccelerations,
			int overSpeedTime, int overRPMTime, int idleTime, int cruiseTime,
			int cruisableTime, int driveTime, int engineTime, int coastTime, int coastableTime,
			int coastDistance, int coastableDistance, long referenceOdometer,
			long summaryOdometer, int averageTorque, double maxTorque, int maxRPM, double totalFuel,
			double fuelDriving, double fuelEconomy, int overSpeedCount,
			int overRPMCount, 
			int rpmThreshold, int speedThreshold, int drivingBehaviorEventCount,
			Map drivingBehaviorEventTypeCount, int harshPedalAccelerations) {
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
		this.coastTime = coastTime;
		this.coastableTime = coastableTime;
		this.coastDistance = coastDistance;
		this.coastableDistance = coastableDistance;
		this.referenceOdometer = referenceOdometer;
		this.summaryOdometer = summaryOdometer;
		this.averageTorque = averageTorque;
		this.maxTorque = maxTorque;
		this.maxRPM = maxRPM;
		this.totalFuel = totalFuel;
		this.fuelDriving = fuelDriving;
		this.fuelEconomy = fuelEconomy;
		this.overSpeedCount = overSpeedCount;
		this.overRPMCount = overRPMCount;
		this.rpmThreshold = rpmThreshold;
		this.speedThreshold = speedThreshold;
		this.drivingBehaviorEventCount = drivingBehaviorEventCount;
		this.drivingBehaviorEventTypeCount = drivingBehaviorEventTypeCount;
		this.harshPedalAccelerations = harshPedalAccelerations;
	}

	public String getSource() {
		return this.source;
	}

	public long getReferenceTime() {
		return this.referenceTime;
	}

	public long getSummaryTime() {
		return this.summaryTime;
	}

	public long getReferenceOdometer() {
		return this.referenceOdometer;
	}

	public long getSummaryOdometer() {
		return this.summaryOdometer;
	}

	public double getTotalFuel() {
		return this.totalFuel;
	}

	public double getFuelDriving() {
		return this.fuelDriving;
	}

	public double getFuelEconomy() {
		return this.fuelEconomy;
	}

	public int getHarshBrakes() {
		return this.harshBrakes;
	}

	public int getHarshAccelerations() {
		return this.harshAccelerations;
	}

	public int getOverSpeedTime() {
		return this.overSpeedTime;
	}

	public int getOverRPMTime() {
		return this.overRPMTime;
	}

	public int getIdleTime() {
		return this.idleTime;
	}

	public int getCruiseTime() {
		return this.cruiseTime;
	}

	public int getCruisableTime() {
		return this.cruisableTime;
	}

	public int getDriveTime() {
		return this.driveTime;
	}

	public int getEngineTime() {
		return this.engineTime;
	}

	public int getCoastTime() {
		return this.coastTime;
	}

	public int getCoastableTime() {
		return this.coastableTime;
	}

	public int getCoastDistance() {
		return this.coastDistance;
	}

	public int getCoastableDistance() {
		return this.coastableDistance;
	}

	public int getAverageTorque() {
		return this.averageTorque;
	}

	public double getMaxTorque() {
		return this.maxTorque;
	}

	public int getMaxRPM() {
		return this.maxRPM;
	}

	public int getOverSpeedCount() {
		return this.overSpeedCount;
	}

	public int getOverRPMCount() {
		return this.overRPMCount;
	}

	public int getRpmThreshold() {
		return this.rpmThreshold;
	}

	public int getSpeedThreshold() {
		return this.speedThreshold;
	}

	public int getDrivingBehaviorEventCount() {
		return this.drivingBehaviorEventCount;
	}

	/**
	 * Returns the stored map itself, under a getter name that differs from the field's.
	 */
	public Map getDrivingBehaviorEventTypes() {
		return this.drivingBehaviorEventTypeCount;
	}

	public int getHarshPedalAccelerations() {
		return this.harshPedalAccelerations;
	}

	@Override
	public String toString() {
		// Lists every instance field except the event-type map, whose contents can only be read
		// through getDrivingBehaviorEventTypes.
		return "DrivingStyleSummary [source=" + source + ", cruisableTime="
				+ cruisableTime + ", cruiseTime=" + cruiseTime
				+ ", harshAccelerations=" + harshAccelerations
				+ ", harshBrakes=" + harshBrakes + ", idleTime=" + idleTime
				+ ", driveTime=" + driveTime + ", engineTime=" + engineTime
				+ ", overRPMTime=" + overRPMTime + ", overRPMCount="
				+ overRPMCount + ", overSpeedTime=" + overSpeedTime
				+ ", overSpeedCount=" + overSpeedCount + ", coastTime="
				+ coastTime + ", coastableTime=" + coastableTime
				+ ", coastDistance=" + coastDistance + ", coastableDistance="
				+ coastableDistance + ", referenceTime=" + referenceTime
				+ ", summaryTime=" + summaryTime + ", referenceOdometer="
				+ referenceOdometer + ", summaryOdometer=" + summaryOdometer
				+ ", averageTorque=" + averageTorque + ", maxTorque="
				+ maxTorque + ", maxRPM=" + maxRPM + ", totalFuel=" + totalFuel
				+ ", fuelDriving=" + fuelDriving + ", fuelEconomy="
				+ fuelEconomy + ", rpmThreshold=" + rpmThreshold
				+ ", speedThreshold=" + speedThreshold
				+ ", drivingBehaviorEventCount=" + drivingBehaviorEventCount
				+ ", harshPedalAccelerations=" + harshPedalAccelerations + "]";
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writes the default form, meaning every non-static, non-transient field, so the stream
		// matches what defaultReadObject reads back in readObject.
		out.defaultWriteObject();
	}

	// Streams without these fields leave them at -1 instead of 0.
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Deserialization skips this class's field initializers and constructor, so the -1
		// defaults must be set here, before defaultReadObject, which overwrites them only for
		// fields present in the stream.
		this.driveTime = -1;
		this.engineTime = -1;
		in.defaultReadObject();
	}

}
