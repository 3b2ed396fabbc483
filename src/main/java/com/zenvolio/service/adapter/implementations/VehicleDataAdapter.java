/*
 * Holds the vehicle's latest mileage, speed, movement and ignition, and accepts each update only
 * from the source that configure assigned to that quantity. Callers such as SimulatedGpsAdapter
 * pass a source tag with each update. isFromSource compares that tag with sourceMap, and a
 * quantity with no entry accepts nothing. Accepted speed updates and movement changes are pushed
 * to registered SpeedAndMovementListeners, while mileage and ignition are only stored.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.StatusMonitor;
import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintains vehicle information such as ignition, speed. <br>
 * <br>
 * Should only be modified through the specified update methods.
 */
public class VehicleDataAdapter implements StatusMonitor {
    public final static String KEY_MILEAGE = "mileage";
    public final static String KEY_SPEED = "speed";
    public final static String KEY_MOVEMENT = "movement";
    public final static String KEY_IGNITION = "ignition";

    public final static String SOURCE_ADAPTER = "adapter";
    public final static String SOURCE_GPS = "gps";
    public final static String SOURCE_REMOTE = "remote";
    public final static String SOURCE_FMS = "fms";
    public final static String SOURCE_STATE = "state";

    private final static String PARAM_MOVEMENT_DETECTOR = "paramMovementDetector";
    private final static String PARAM_SPEED_DETECTOR = "paramSpeedDetector";
    private final static String PARAM_USE_FMS = "paramUseFms";

    private int mileage;
    private int speed;
    private boolean movement;
    /**
     * Set by markUnknown so that the next accepted movement update fires even when the value is
     * unchanged.
     */
    private boolean movementUnknown;
    private boolean ignition;

    private int movementDetector;
    private int speedDetector;
    private boolean useFms;
    /**
     * Maps each quantity key to the one source string allowed to update it.
     */
    private Map sourceMap = new HashMap();
    private List<SpeedAndMovementListener> listeners;

    protected VehicleDataAdapter(Map initOptions) {
        configure(initOptions);
    }

    /**
     * Exposes the stored mileage through the StatusMonitor interface; getCount, isReady and
     * isRunning likewise expose speed, ignition and movement.
     */
    @Override
    public int getSignal() {
        return mileage;
    }

    @Override
    public int getCount() {
        return speed;
    }

    @Override
    public boolean isReady() {
        return ignition;
    }

    @Override
    public boolean isRunning() {
        return movement;
    }

    public void handleMessage(String message) {
    }

    @Override
    public void addListener(SpeedAndMovementListener pl) {
        // The list is created on the first registration. Later registrations remove an existing
        // equal entry first, so each listener is held once.
        if (listeners == null) {
            listeners = new ArrayList<>();
        } else {
            synchronized (listeners) {
                listeners.remove(pl);
            }
        }
        synchronized (listeners) {
            listeners.add(pl);
        }
    }

    @Override
    public void removeListener(SpeedAndMovementListener pl) {
        if (listeners == null || pl == null) {
            return;
        }

        synchronized (listeners) {
            listeners.remove(pl);
        }
    }

    /**
     * Options arrive as strings. A missing key leaves the field at its previous value, and a
     * non-numeric detector value makes Integer.valueOf throw. Entries are only put and never
     * removed, so a second call keeps any mappings that the new options do not overwrite.
     */
    public void configure(Map initOptions) {
        String val;

        val = (String) initOptions.get(PARAM_USE_FMS);
        if (val != null) {
            useFms = Boolean.valueOf(val).booleanValue();
        }

        val = (String) initOptions.get(PARAM_MOVEMENT_DETECTOR);
        if (val != null) {
            movementDetector = Integer.valueOf(val).intValue();
        }

        val = (String) initOptions.get(PARAM_SPEED_DETECTOR);
        if (val != null) {
            speedDetector = Integer.valueOf(val).intValue();
        }

        // With Fms, mileage, speed and movement all come from the fms source. Ignition comes from
        // the adapter source on the three listed device types and from fms on all others.
        if (useFms) {
            sourceMap.put(KEY_MILEAGE, SOURCE_FMS);
            sourceMap.put(KEY_SPEED, SOURCE_FMS);
            sourceMap.put(KEY_MOVEMENT, SOURCE_FMS);

            if (FWController.getInstance().isG48rgDevice() || FWController.getInstance().isVtboxDevice() || FWController.getInstance().isVT7ProDevice())
                sourceMap.put(KEY_IGNITION, SOURCE_ADAPTER);
            else
                sourceMap.put(KEY_IGNITION, SOURCE_FMS);
        } else { // Do not use FMS

            // Without Fms, mileage comes from gps. Ignition comes from the adapter on the listed
            // device types; otherwise it comes from state or remote, depending on the controller.
            sourceMap.put(KEY_MILEAGE, SOURCE_GPS);

            if (FWController.getInstance().isG48rgDevice() || FWController.getInstance().isVtboxDevice() || FWController.getInstance().isVT7ProDevice())
                sourceMap.put(KEY_IGNITION, SOURCE_ADAPTER);
            else {
                if (FWController.getInstance().isIgnitionFromState())
                    sourceMap.put(KEY_IGNITION, SOURCE_STATE);
                else
                    sourceMap.put(KEY_IGNITION, SOURCE_REMOTE);
            }
            // Detector value 1 selects gps and 2 selects remote. For example, movementDetector 1
            // with speedDetector 0 routes movement to gps and leaves speed unmapped, so
            // updateSpeed then accepts no source.
            if (movementDetector == 1)
                sourceMap.put(KEY_MOVEMENT, SOURCE_GPS);
            else if (movementDetector == 2)
                sourceMap.put(KEY_MOVEMENT, SOURCE_REMOTE);
            // else it will not be present at all

            if (speedDetector == 1)
                sourceMap.put(KEY_SPEED, SOURCE_GPS);
            else if (speedDetector == 2)
                sourceMap.put(KEY_SPEED, SOURCE_REMOTE);
            // else it will not be present at all
        }
    }

    public void updateMileage(String source, int mileage) {
        if (isFromSource(source, KEY_MILEAGE)) this.mileage = mileage;
    }

    public void updateSpeed(String source, int speed) {
        // Listeners get speedUpdated on every accepted update, even when the speed is unchanged.
        if (isFromSource(source, KEY_SPEED)) {
            this.speed = speed;
            fireSpeedUpdated(speed);
        }
    }

    /**
     * Movement listeners are notified only when the value changes or was reported unknown.
     */
    public void updateMovement(String source, boolean movement) {
        if (isFromSource(source, KEY_MOVEMENT)) {
            if (this.movement != movement || movementUnknown) {
                movementUnknown = false;
                this.movement = movement;
                fireMovementUpdated(movement);
            }
        }
    }

    public void updateIgnition(String source, boolean ignition) {
        // Ignition is only stored; no listener is told of the change.
        if (isFromSource(source, KEY_IGNITION) && this.ignition != ignition) {
            this.ignition = ignition;
        }
    }

    public void markUnknown(String source) {
        // Speed listeners are told the value is unknown, but the stored speed keeps its last
        // value. For movement, the flag is set, so with movement true a later
        // updateMovement(source, true) still fires movementUpdated(true).
        if (isFromSource(source, KEY_SPEED)) fireSpeedUnknown();
        if (isFromSource(source, KEY_MOVEMENT)) {
            movementUnknown = true;
            fireMovementUnknown();
        }
    }

    public boolean isFromSource(String source, String key) {
        String sourceMapping = (String) sourceMap.get(key);
        // A key missing from sourceMap yields false for any source, including null.
        return sourceMapping != null && sourceMapping.equals(source);
    }

    private void fireSpeedUpdated(int speed) {
        if (listeners == null) return;

        // Each fire method holds the list's lock for the whole loop, so add and remove calls that
        // lock the list from other threads wait until every listener has been called.
        synchronized (listeners) {
            for (SpeedAndMovementListener spel : listeners) {
                spel.speedUpdated(speed);
            }
        }
    }

    private void fireSpeedUnknown() {
        if (listeners == null) return;

        synchronized (listeners) {
            for (SpeedAndMovementListener spel : listeners) {
                spel.speedUnknown();
            }
        }
    }

    private void fireMovementUpdated(boolean moving) {
        if (listeners == null) return;

        synchronized (listeners) {
            for (SpeedAndMovementListener spel : listeners) {
                spel.movementUpdated(moving);
            }
        }
    }

    private void fireMovementUnknown() {
        if (listeners == null) return;

        synchronized (listeners) {
            for (SpeedAndMovementListener spel : listeners) {
                spel.movementUnknown();
            }
        }
    }
}
