/*
 * Watches speed updates from the device adapter's status monitor, but only while a user is logged
 * in and speed checking is configured. That choice is re-evaluated on configuration changes and on
 * events 13 and 14. When speed rises past the task threshold, set from ActivityLogic, or the
 * configured location threshold, and exactly one task or location is in state 3, it checks a
 * transition and may start the standby sound. Each alert then stays disarmed until a reading of
 * zero or below.
 */
package com.zenvolio.service.taskmanager.logic;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.taskmanager.configuration.ConfigurationListener;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

import java.util.List;

public class SpeedLogic implements SpeedAndMovementListener, EventObserver, ConfigurationListener {

	private static final Logger LOG = LogManager.createLogger("taskmanager.logic.SpeedLogic");

	private DeviceAdapter speedAdapter;
	private AuthenticationService authentication;
	private EventService eventBus;
	private TaskManagerConfiguration configuration;
	private EntityStateManager entityState;
	/**
	 * Starts at 0, so the first positive reading above a threshold counts as a crossing.
	 */
	private long lastSpeed = 0;
	/**
	 * Remains 0 until setSpeedThreshold is called; at 0, any positive speed right after a stop
	 * crosses it.
	 */
	private int speedThreshold;
	private boolean ignitionOn;
	/**
	 * Each armed flag lets its alert fire once per movement and is set back to true by a stop.
	 */
	private boolean taskAlertArmed = true;
	private boolean locationAlertArmed = true;

	public SpeedLogic(DeviceAdapter speedAdapter, AuthenticationService authentication,
					  EventService eventBus, TaskManagerConfiguration configuration, EntityStateManager entityState) {
		this.speedAdapter = speedAdapter;
		this.authentication = authentication;
		this.eventBus = eventBus;
		this.configuration = configuration;
		this.entityState = entityState;
		
		updateSpeedListener();
		this.configuration.addListener(this);
		this.eventBus.addObserver(this, new int[] {0, 13, 14});
	}
	
	@Override
	public void onConfigurationChanged() {
		updateSpeedListener();
	}

	@Override
	public void event(int eventCode, Event event) {
		if (eventCode == 0) {
			IgnitionEvent ev = ((IgnitionEvent) event);
			ignitionOn = ev.isOn();
		} else if (eventCode == 13) {
			updateSpeedListener();
		} else if (eventCode == 14) {
			updateSpeedListener();
		}
	}
	
	private void updateSpeedListener() {
		boolean hasUser = authentication.hasLoggedInUsers();
		// The add and remove conditions are complements, so exactly one of them applies. With no
		// status monitor, neither does anything.
		if (hasUser && configuration.isUseSpeedChecking()) {
			if (speedAdapter.getStatusMonitor() != null) {
				speedAdapter.getStatusMonitor().addListener(this);
			}
		}

		if (!hasUser || !configuration.isUseSpeedChecking()) {
			if (speedAdapter.getStatusMonitor() != null) {
				speedAdapter.getStatusMonitor().removeListener(this);
			}
		}
	}
	
	public void setSpeedThreshold(int threshold) {
		speedThreshold = threshold;
	}

	@Override
	public void movementUnknown() {

	}

	@Override
	public void movementUpdated(boolean b) {

	}

	@Override
	public void speedUnknown() {

	}

	@Override
	public void speedUpdated(int speed) {
		// A reading of zero or below rearms both alerts and also resets lastSpeed below every
		// positive threshold.
		if (speed <= 0) {
			// Rearm alerts when the car stops.
			taskAlertArmed = true;
			locationAlertArmed = true;
		} else {
			// Only a rising crossing counts. For example, with threshold 30, going from 25 to 35
			// crosses, but a later 40 after 35 does not.
			if (speed > speedThreshold && lastSpeed <= speedThreshold) {
				if (taskAlertArmed) {
					List<Entity> activeEntities = entityState.listEntitiesByState(Entity.TYPE_TASK, 3);
					// Zero or several tasks in state 3 do nothing and leave the alert armed for
					// the next crossing.
					if (activeEntities != null && activeEntities.size() == 1) {
						Task task = (Task) activeEntities.get(0);
						entityState.canTransition(task, 6);

						// play standby alert
						SoundNotificationManager.getInstance().playRepeating(
								AlertLogic.STANDBY_SOUND_RES, 5000L,
								AlertLogic.STANDBY_SOUND_ID);
						taskAlertArmed = false;
					}
				}

			}
			if (speed > configuration.getLocationSpeedThreshold()
					&& lastSpeed <= configuration.getLocationSpeedThreshold()) {
				if (locationAlertArmed) {

					// Only act when there is a single location
					List<Entity> activeEntities = entityState.listEntitiesByState(Entity.TYPE_LOCATION, 3);
					if (activeEntities != null && activeEntities.size() == 1) {
						Location location = (Location) activeEntities.get(0);

						// depending on config, depart from a location without children
						int nextState = 6;
						if ("depart".equals(configuration.getLocationSpeedReachedAction())) {
							// depart when driving
							if (location.getChildEntities() == null) {
								nextState = 8;
							}
						}
						entityState.canTransition(location, nextState);

						// only play standby sound when not departing
						if (6 == nextState) {
							SoundNotificationManager.getInstance().playRepeating(
									AlertLogic.STANDBY_SOUND_RES, 5000L,
									AlertLogic.STANDBY_SOUND_ID);
						}
						locationAlertArmed = false;
					}
				}
			}
		}
		// Stored on every reading, so the next call can detect the next rising crossing.
		lastSpeed = speed;
	}
}
