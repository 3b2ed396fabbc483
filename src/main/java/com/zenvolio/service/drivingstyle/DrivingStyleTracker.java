/*
 * Contract for a component that collects driving measurements (idle and drive time, fuel, torque,
 * RPM and speed excesses, coasting, cruise and harsh events) and hands them out as Summary objects
 * chosen by a source string. Registered UpdateListeners are reached through notifyListeners, and
 * the RPM and speed thresholds and the neutral flag are set through the same interface.
 */
package com.zenvolio.service.drivingstyle;

import com.zenvolio.service.ServiceComponent;

public interface DrivingStyleTracker extends ServiceComponent {
	
	/**
	 * Four string constants, each equal to its own name.
	 */
	public final static String TOTALS = "TOTALS";
	public final static String BEGIN_DAY = "BEGIN_DAY";
	public final static String BEGIN_TRIP = "BEGIN_TRIP";
	public final static String LOGIN = "LOGIN";
	
	public void incrementOverRPMCount();
	
	public void incrementOverSpeedCount();
	
	public void notifyListeners();
	
	public Summary getSummary(String source);
	
	/**
	 * Idle and driving time arrive together in one call, idle first.
	 */
	public void recordIdleAndDrive(int idleTime, int driveTime);
	
	public void recordFuel(double fuel);
	
	public void recordTorque(double torque);
	
	public void setRpmThreshold(int rpmThreshold);
	
	public void recordFuelDriving(double fuel);
	
	public void recordHarshBrakes(int events);
	
	public void setSpeedThreshold(int speedThreshold);
	
	public void recordHarshAccelerations(int events);
	
	public void recordHarshPedalAccelerations(int events);
	
	public void recordOverSpeed(int speed);
	
	public void recordOverRPM(int rpm);
	
	public void recordCruise(int cruise);
	
	public void recordCruisable(int cruisable);
	
	public void recordEngine(int engine);
	
	public void recordCoastableTime(int time);
	
	public void recordCoast(int coast);

	public void recordCoastableDistance(int distance);
	
	public void recordCoastDistance(int distance);
	
	public void recordMaxRPM(int rpm);
	
	public void setNeutral(boolean neutral);
	
	public void addListener(UpdateListener listener);
	
	public void removeListener(UpdateListener listener);

}
