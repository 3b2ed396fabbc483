/*
 * Watches speed and ignition and switches the host ActivityController's activity to match. A known
 * speed above an activity's own maximum starts drive, standing still in drive or traffic jam shows
 * the traffic popup or stops the activity, and ignition off stops drive or traffic jam.
 * applySettings loads the limits and calls start or stop when speed checking is toggled; start
 * registers this object as a listener, after which speedUpdated, speedUnknown and event run the
 * logic. Host permissions change through three small wrappers.
 */
package com.zenvolio.service.activitymanager;

import android.content.Context;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.views.TrafficActivity;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.listeners.PositioningListener;
import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;

import java.util.Map;

public class SpeedController implements PositioningListener, SpeedAndMovementListener, EventObserver {

	/**
	 * The maximum speed limit setting as specified through the input files.
	 * When a traffic jam reaches this speed, the activity is switched back to drive.
	 */
	private static final String maxSpeedLimitKey = "fileMaxSpeedLimit";
	/**
	 * Specifies whether the activity specific speed warn signal setting should
	 * be enabled or not.
	 */
	private static final String driveWarnSignalKey = "activityDriveWarnSignal";
	/**
	 * Specifies repeat time for activity specific speed warn signal setting,
	 * if enabled.
	 */
	private static final String driveWarnSignalRepeatTimeKey = "activityDriveWarnSignalRepeatTime";

	/**
	 * Time in seconds a driving vehicle may stand still before the traffic popup is shown.
	 */
	private static final String stationaryTimeLimitKey = "stationaryTimeLimit";
	private static final String stationaryTimeRenewLimitKey = "stationaryTimeRenewLimit";
	/**
	 * Settings key for the seconds the traffic popup stays up; the popup opens this many seconds
	 * before the stationary limit and gets the value as time.
	 */
	private static final String popupDisplayTimeKey = "filePopupDisplayTime";
	/**
	 * Settings key choosing whether standing still shows the popup (true) or stops the activity
	 * once the limit passes (false).
	 */
	private static final String trafficJamEnabledKey =  "trafficJamEnabled";
	
	private static final String speedActivityCheckingKey = "useSpeedActivityChecking";
	
	private static Logger logger = LogManager.createLogger("activitymanager.SpeedControllerThread");

	private ActivityController host;
	
	/**
	 * Controller-wide threshold, separate from each activity's maxSpeed: in drive, slower speeds
	 * keep traffic jam allowed, and in traffic jam reaching it returns to drive. Stays 0 until
	 * set.
	 */
	private int maxSpeed;
	private boolean warnSignalEnabled;
	private int signalRepeatTime;
	private int stationaryTimeLimit;
	private int stationaryTimeRenewLimit;
	private int popupDisplayTime;
	private int alertCount = 0;
	private boolean trafficJamEnabled;
	private boolean speedCheckEnabled;
	
	/**
	 * Time at which the vehicle became stationary, zero while moving.
	 */
	private long trafficJamStartTime;
	private boolean ignitionOn;
	/**
	 * Last known speed in km/h, 0 while the speed is unknown.
	 */
	private int currentSpeed;
	private DeviceAdapter adapter;
	
	public SpeedController(ActivityController activityController, Context service) {
		host = activityController;
		adapter = activityController.getAdapterManager();
	}
	
	public boolean isSpeedAvailable() {
		if (adapter.getPositioning() == null) {
			return false;
		}
		return adapter.getPositioning().isAvailable();
	}
	
	public void start() {
		if (speedCheckEnabled) {
			if (adapter.getPositioning() != null) {
				adapter.getPositioning().addListener(this);
			}
			adapter.getStatusMonitor().addListener(this);
			logger.debug("Started");
		}
	}
	
	/**
	 * Unregisters whatever the speed-check flag, then grants the end and change permissions and
	 * silences both repeating alerts, so nothing stays restricted or sounding.
	 */
	public void stop() {
		if (adapter.getPositioning() != null) {
			adapter.getPositioning().removeListener(this);
		}
		adapter.getStatusMonitor().removeListener(this);	
		setTrafficJamWarning(true);
		setWarningActive(true);
		silenceAlerts();
		logger.debug("Stopped");
	}

	private void silenceAlerts() {
		SoundNotificationManager.getInstance().stopRepeating("AM-WARN-SIGNAL");
		SoundNotificationManager.getInstance().stopRepeating("AM-ONBEPAALD");
	}
	
	/**
	 * Only keys present in the map are applied, so absent ones keep earlier values; a non-numeric
	 * number throws NumberFormatException and leaves later keys unapplied.
	 */
	public void applySettings(Map settings) {
		String t;
		Boolean b;
		t = (String)settings.get(maxSpeedLimitKey);
		if (t != null) {
			maxSpeed = Integer.parseInt(t);
		}
		t = (String)settings.get(driveWarnSignalKey);
		if (t != null) {
			warnSignalEnabled = Boolean.valueOf(t);
		}
		t = (String)settings.get(driveWarnSignalRepeatTimeKey);
		if (t != null) {
			signalRepeatTime = Integer.parseInt(t);
		}
		t = (String)settings.get(stationaryTimeLimitKey);
		if (t != null) {
			stationaryTimeLimit = Integer.parseInt(t);
		}
		t = (String)settings.get(stationaryTimeRenewLimitKey);
		if (t != null) {
			stationaryTimeRenewLimit = Integer.parseInt(t);
		}
		t = (String)settings.get(popupDisplayTimeKey);
		if (t != null) {
			popupDisplayTime = Integer.parseInt(t);
		}
		t = (String)settings.get(trafficJamEnabledKey);
		if (t != null) {
			trafficJamEnabled = Boolean.valueOf(t);
		}
		t = (String)settings.get(speedActivityCheckingKey);
		if (t != null) {
			b = Boolean.valueOf(t);
			if (speedCheckEnabled != b) {
				speedCheckEnabled = b;
				if (speedCheckEnabled) {
					start();
				} else {
					stop();
				}
			}
		}
	}
	
	@Override
	public void event(int status, Event event) {
		switch (status) {
		// ignition status change
		case 0:
			IgnitionEvent se = (IgnitionEvent)event;		
			// Recorded before the boot-event check, so historic events still update the ignition
			// state.
			ignitionOn = se.isOn();
			// do not process historic events
			if (se.isBootEvent()) {
				return;
			}
			if (!host.getAuthenticationManager().hasLoggedInUsers()) {
				return;
			}
			Activity current = host.getCurrentActivity();
			if (current == null) {
				return;
			}
			// Ignition off ends only drive or traffic jam, by stopping to unknown.
			if (!ignitionOn && (ActivityManager2.driveActivityId.equals(current.getActivityId()) || ActivityManager2.trafficJamActivityId.equals(current.getActivityId()))) {
				host.stopActivity(ActivityManager2.unknownActivityId, null);						
			}
			break;
		}
	}
	
	public int getAlertCount() {
		return alertCount;
	}

	public long getTrafficJamStartTime() {
		return trafficJamStartTime;
	}

	public int getCurrentSpeed() {
		return currentSpeed;
	}

	public boolean isIgnitionOn() {
		return ignitionOn;
	}

	public void setIgnitionOn(boolean ignitionOn) {
		this.ignitionOn = ignitionOn;
	}

	/**
	 * Without a created UI the popup cannot open, so the activity switches to unknown instead.
	 */
	private void showTrafficPopup() {
		if (FWController.getInstance().isUiCreated()) {
			Bundle bundle = new Bundle();
			bundle.putInt("time", popupDisplayTime);
			DialogLauncher.showFragmentDialog(TrafficActivity.class.getName(), bundle);
		} else {
			host.startActivity(ActivityManager2.unknownActivityId, null);
		}
	}

	private void closeTrafficActivity() {
		if (TrafficActivity.showing) {
			TrafficActivity.dismissActive();
		}
	}
	
	/**
	 * The wrappers map as: driving warning to traffic jam allowed, traffic jam warning to end
	 * allowed, warning active to change allowed.
	 */
	private void setDrivingWarning(boolean active) {
		host.updateTrafficJamAllowed(active);
	}

	private void setTrafficJamWarning(boolean active) {
		host.updateEndAllowed(active);
	}
	
	private void setWarningActive(boolean active) {
		host.updateChangeAllowed(active);
	}

	// reset pending makes sure we reset warnings when speed becomes known again
	private boolean resetPending;
	boolean popupShown = false;
	/**
	 * Time of the last moving sample or popup renewal; the popup delay counts from here, while the
	 * stop without traffic jam counts from trafficJamStartTime.
	 */
	long lastSpeedTime = 0;

	@Override
	public void speedUpdated(int speed) {
		currentSpeed = speed;
		try {
			Activity current = host.getCurrentActivity();
			if (current == null) {
				return;
			}
			if (!host.isConnected()) {
				return;
			}
			// After speedUnknown, the first known sample in drive withdraws the end and change
			// permissions that speedUnknown granted.
			if (resetPending) {
				if (ActivityManager2.driveActivityId.equals(current.getActivityId())) {
					setTrafficJamWarning(false);
					setWarningActive(false);
				}
				resetPending = false;
			}
			if (speed <= 0) {
				setWarningActive(true);
				if (ActivityManager2.driveActivityId.equals(current.getActivityId()) || ActivityManager2.trafficJamActivityId.equals(current.getActivityId())) {
					if (ignitionOn) {
						if (trafficJamStartTime == 0) {
							popupShown = false;
							trafficJamStartTime = Clock.now();
							lastSpeedTime = Clock.now();
						} else {
							// advance warning 
							if (trafficJamEnabled && !TrafficActivity.showing && !popupShown && (Clock.now() - lastSpeedTime) > (1000 * (getTimeLimit(current) - popupDisplayTime))) {
								// Reached when stationary time passes the limit minus the display
								// time: with a limit of 120 and a display time of 30, after more
								// than 90000 ms, leaving 30 seconds of popup before the limit.
								popupShown = true;
								showTrafficPopup();
							} else if (!trafficJamEnabled && (Clock.now() - trafficJamStartTime) > 1000 * getTimeLimit(current)) {
								// stationary for too long
								host.stopActivity(ActivityManager2.unknownActivityId, null);
							}
							// With the popup closed and a full limit since lastSpeedTime, the
							// clock and popupShown reset so the popup returns after another limit
							// minus display time. Without traffic jam enabled, the branch above
							// instead stops to unknown once trafficJamStartTime is a full limit
							// old.
							if (popupShown && trafficJamEnabled && !TrafficActivity.showing && (Clock.now() - lastSpeedTime) > 1000 * getTimeLimit(current)) {
								// still halted, renew warning popup
								lastSpeedTime = Clock.now();
								popupShown = false;
							}
						}
						if (trafficJamEnabled && ActivityManager2.driveActivityId.equals(current.getActivityId())) {
							setDrivingWarning(true);
						}
					}
				} else if (!current.isTrafficJamEnabled()) {
					// Other activities that do not enable traffic jam lose the traffic jam
					// permission; drive or traffic jam with ignition off changes nothing here.
					setDrivingWarning(false);
				}
				SoundNotificationManager.getInstance().stopRepeating("AM-WARN-SIGNAL");
			} else {
				// comes here for known speed only
				if (trafficJamStartTime != 0) {
					trafficJamStartTime = 0;
				}
				// Any moving sample restarts both stationary clocks, so a later stop counts from
				// zero.
				lastSpeedTime = Clock.now();
				setWarningActive(false);
				// handle activities other than drive and traffic jam
				if (!ActivityManager2.driveActivityId.equals(current.getActivityId()) && !ActivityManager2.trafficJamActivityId.equals(current.getActivityId())) {
					// Each activity's own maxSpeed decides when it gives way to drive, and only
					// with ignition on; with maxSpeed 10, a speed of 11 starts drive.
					if (speed > current.getMaxSpeed()) {
						if (ignitionOn) {
							host.startActivity(ActivityManager2.driveActivityId, null);
						}
					} else {
						// Copied from the current activity on each moving sample; a repeat time of
						// 60 plays the ding every 60000 ms, and zero or less stops it.
						warnSignalEnabled = current.isWarnSignalEnabled();
						signalRepeatDue = current.getSignalRepeatTime() > 0;
						signalRepeatTime = current.getSignalRepeatTime();
						if (warnSignalEnabled && signalRepeatDue) {
							SoundNotificationManager.getInstance().playRepeating(R.raw.ding, 1000 * signalRepeatTime, "AM-WARN-SIGNAL");
						} else {
							SoundNotificationManager.getInstance().stopRepeating("AM-WARN-SIGNAL");
						}
					}
				} else if (ActivityManager2.driveActivityId.equals(current.getActivityId())) {
					SoundNotificationManager.getInstance().stopRepeating("AM-WARN-SIGNAL");
					if (speed < maxSpeed) {
						setDrivingWarning(true);
					} else {
						if (TrafficActivity.showing) {
							closeTrafficActivity();
						}
						setDrivingWarning(false);
					}
				}
			}
			// Checked after both branches, so in traffic jam the traffic jam permission is
			// withdrawn at any speed.
			if (ActivityManager2.trafficJamActivityId.equals(current.getActivityId())) {
				setDrivingWarning(false);
				// Ends the traffic jam: closes the popup, starts drive if the ignition is on and
				// clears the stationary clock; with maxSpeed still 0, even a zero speed meets this
				// test.
				if (speed >= maxSpeed ) {
					// apparently, the vehicle is moving again
					if (TrafficActivity.showing) {
						closeTrafficActivity();
					}
					if (ignitionOn) {
						host.startActivity(ActivityManager2.driveActivityId, null);
					}
					trafficJamStartTime = 0;
				}
			}
		} catch (Throwable t) {
		  logger.error("Exception thrown from running thread", t);
		}
	}

	// stationary time limit in seconds for the given activity
	private int getTimeLimit(Activity current) {
		if (ActivityManager2.trafficJamActivityId.equals(current.getActivityId())) {
			return stationaryTimeRenewLimit;
		} else {
			return stationaryTimeLimit;
		}
	}
	
	@Override
	public void speedUnknown() {
		currentSpeed = 0;
		Activity current = host.getCurrentActivity();
		if (current == null) {
			return;
		}
		if (trafficJamEnabled && ActivityManager2.driveActivityId.equals(current.getActivityId())) {
			setDrivingWarning(true);
		} else {
			setDrivingWarning(false);
		}
		// Unknown speed grants the end and change permissions and sets resetPending, so the next
		// known speed in drive withdraws them again.
		setTrafficJamWarning(true);
		setWarningActive(true);
		resetPending = true;
	}

	private boolean signalRepeatDue;

	@Override
	public void positionUpdated(PositioningData data) {
	}
	
	@Override
	public void positionUnknown() {		
	}

	@Override
	public void positionLost() {
		silenceAlerts();
	}
	
	@Override
	public void movementUpdated(boolean moving) {		
	}

	@Override
	public void movementUnknown() {
	}
}
