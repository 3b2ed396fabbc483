package com.zenvolio.service.drivingstyle;

import com.zenvolio.service.ServiceComponent;

/**
 * Besides the recording calls, a tracker is itself a ServiceComponent.
 */
public interface DrivingStyleTracker extends ServiceComponent {
	
	public final static String TOTALS = "TOTALS";
	public final static String BEGIN_DAY = "BEGIN_DAY";
	public final static String BEGIN_TRIP = "BEGIN_TRIP";
	public final static String LOGIN = "LOGIN";
	
	public void beginDay();
	
	public void endDay();
	
	public void beginTrip();
	
	public Summary getSummary(String source);
	
	/**
	 * Driving and coasting amounts arrive together in one call, driving first.
	 */
	public void recordDistance(int driving, int coasting);
	
	public void recordFuel(double fuel);
	
	public void recordTorque(double torque);
	
	/**
	 * Separate from recordTorque, which takes a double sample instead of an int.
	 */
	public void recordTorqueValue(int torque);
	
	public void recordFuelEconomy(double economy);
	
	public void recordEventCount(int events);
	
	public void recordEventType(int type);
	
	public void recordHarshBrake(int events);
	
	public void recordHarshAcceleration(int events);
	
	public void recordOverSpeed(int speed);
	
	public void recordOverRPM(int rpm);
	
	public void recordIdle(int idle);
	
	public void recordCruise(int cruise);
	
	public void recordDrive(int drive);
	
	public void recordEngine(int time);
	
	public void recordCoast(int coast);

	public void recordCoastable(int coastable);
	
	public void recordMaxRPM(int rpm);
	
	public void recordPedalAcceleration(int pedalAcceleration);
	
	public void setCruising(boolean cruising);
	
	public void addListener(UpdateListener listener);
	
	public void removeListener(UpdateListener listener);

}
