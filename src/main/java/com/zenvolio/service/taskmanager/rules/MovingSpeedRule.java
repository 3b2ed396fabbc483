/*
 * Blocks most state changes while the vehicle is moving. Moving means the last ignition event
 * reported on and the device gives a valid position with non-zero speed; otherwise the speed reads
 * 0 and every change passes. Ignition is tracked through the event bus, and each entity kind has
 * its own set of states still allowed while moving.
 */
package com.zenvolio.service.taskmanager.rules;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

/**
 * Only allow certain state updates while moving.
 */
public class MovingSpeedRule extends StateRule implements EventObserver {

    /**
     * Stays false until the first ignition event arrives, so until then the rule treats the
     * vehicle as stopped.
     */
    private boolean ignitionOn;
    private DeviceAdapter positionAdapter;
    private EventService eventBus;
    private TaskManagerConfiguration configuration;

    public MovingSpeedRule(EntityStateManager stateManager, DeviceAdapter positionProvider, EventService eventBus, TaskManagerConfiguration configuration) {
        super(stateManager);
        this.positionAdapter = positionProvider;
        this.eventBus = eventBus;
        this.configuration = configuration;
        // Subscribes to event id 0, which event() handles as an IgnitionEvent to keep ignitionOn
        // current.
        eventBus.addObserver(this, new int[] { 0 });
    }

    /**
     * Rule test for trips.
     */
    @Override
    protected void checkTrip(Trip trip, int state) throws StateException {
        /* only if moving */
        int currentSpeed = getCurrentSpeed();
        if (currentSpeed != 0) {
            /* verify state */
            switch (state) {
                // Trips may only move to states 2, 9 or 10 while moving. For example, a speed of
                // 30 with target state 3 throws STATE_CHANGE_NOT_POSSIBLE_WHILE_MOVING.
                case 2:
                case 9:
                case 10:
                    break;
                default:
                    throw new StateException(StateException.STATE_CHANGE_NOT_POSSIBLE_WHILE_MOVING);
            }
        }
    }

    /**
     * Rule test for locations.
     */
    @Override
    protected void checkLocation(Location location, int state) throws StateException {
        /* only if moving */
        int currentSpeed = getCurrentSpeed();
        if (currentSpeed != 0) {
            /* verify state */
            switch (state) {
                // Locations may still move to states 4, 2, 10 and 11 while moving.
                case 4:
                case 2:
                case 10:
                case 11:
                    break;
                default:
                    throw new StateException(StateException.STATE_CHANGE_NOT_POSSIBLE_WHILE_MOVING);
            }
        }
    }

    /**
     * Rule test for tasks.
     */
    @Override
    protected void checkTask(Task task, int state) throws StateException {
        /* only if moving */
        int currentSpeed = getCurrentSpeed();
        if (currentSpeed != 0) {

            /* verify state */
            switch (state) {
                // Tasks may still move to states 2, 10 and 11 while moving.
                case 2:
                case 10:
                case 11:
                    break;
                default:
                    throw new StateException(StateException.STATE_CHANGE_NOT_POSSIBLE_WHILE_MOVING);
            }
        }
    }

    /**
     * Get the current speed.
     * 
     * @return the speed.
     */
    private int getCurrentSpeed() {
        // Ignition off, no positioning object, or an invalid fix each leave the speed at 0, which
        // the checks treat as standing still.
        int currentSpeed = 0;

        /* check current speed */
        if (ignitionOn) {
            if (positionAdapter.getPositioning() != null) {
                PositioningData positioning = positionAdapter.getPositioning().getPositioningData();
                if (positioning.isPositionValid()) {
                    currentSpeed = positioning.getSpeed();
                }
            }
        }

        return currentSpeed;
    }

    @Override
    public void event(int eventId, Event event) {
        switch (eventId) {
            case 0:
                IgnitionEvent ignitionEvent = (IgnitionEvent) event;
                // Each ignition event overwrites the flag, so only the latest one counts.
                ignitionOn = ignitionEvent.isOn();
                break;
        }
    }

}
