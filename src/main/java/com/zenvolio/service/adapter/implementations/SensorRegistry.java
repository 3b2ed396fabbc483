/*
 * Holds ignition, mileage, speed and movement values and accepts each one only from the provider
 * that the configuration assigns to it. The constructor runs configurationUpdated, so the
 * providers map is filled before any register call is checked against it. Each register method
 * asks isProvider whether the caller feeds that value, and stores the value only if it does.
 * Changes to speed and movement are pushed to SpeedAndMovementListener instances, and
 * providerUnAvailable tells those listeners that speed and movement are unknown.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.StatusMonitor;
import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorRegistry implements StatusMonitor {

    /**
     * Entity keys for the providers map; the register methods and isProvider look them up.
     */
    public static final String SPEED = "speed";
    public static final String MILEAGE = "mileage";
    public static final String IGNITION = "ignition";
    public static final String MOVEMENT = "movement";

    /**
     * Provider names stored as map values; a caller's provider string must equal one of these for
     * its reports to count.
     */
    public static final String PROVIDER_ADAPTER = "adapter";
    public static final String PROVIDER_FMS = "fms";
    public static final String PROVIDER_GPS = "gps";
    public static final String PROVIDER_REMOTE = "remote";
    public static final String PROVIDER_STATE = "state";

    private boolean ignition;
    private int mileage;
    private boolean moving;
    /**
     * Set when the movement provider becomes unavailable, so the next accepted registerMoving
     * fires even if the value has not changed.
     */
    private boolean movingUnknown;
    private int speed;

    /**
     * These keep their previous value when a key is missing from a later configuration; they start
     * as false and 0.
     */
    private boolean paramUseFms;
    private boolean paramUseIgnitionWire;
    private int paramMovementDetector;
    private int paramSpeedDetector;

    /**
     * Maps each entity to one provider name. Entries are overwritten but never removed, so a
     * detector value other than 1 or 2 leaves any earlier SPEED or MOVEMENT entry in place.
     */
    private Map<String, String> providers = new HashMap<String, String>();
    /**
     * Stays null until the first addListener call; each fire method returns early while it is
     * null.
     */
    private List<SpeedAndMovementListener> sensorListeners;

    private static final String PARAMETER_USE_FMS = "paramUseFms";
    private static final String PARAMETER_USE_IGNITION_WIRE = "paramUseIgnitionWire";
    private static final String PARAMETER_MOVEMENT_DETECTOR = "paramMovementDetector";
    private static final String PARAMETER_SPEED_DETECTOR = "paramSpeedDetector";

    protected SensorRegistry(Map configuration) {
        super();
        configurationUpdated(configuration);
    }

    private void fireMovementUnknown() {
        // The field is read once, so the null check, the lock and the loop all use the same list
        // reference.
        List<SpeedAndMovementListener> sensorListenersCopy = sensorListeners;
        if (sensorListenersCopy == null) {
            return;
        }
        synchronized (sensorListenersCopy) {
            for (SpeedAndMovementListener listener : sensorListenersCopy) {
                listener.movementUnknown();
            }
        }
    }

    private void fireMovementUpdated(boolean movement) {
        List<SpeedAndMovementListener> sensorListenersCopy = sensorListeners;
        if (sensorListenersCopy == null) {
            return;
        }
        synchronized (sensorListenersCopy) {
            for (SpeedAndMovementListener listener : sensorListenersCopy) {
                listener.movementUpdated(movement);
            }
        }
    }

    private void fireSpeedUnknown() {
        List<SpeedAndMovementListener> sensorListenersCopy = sensorListeners;
        if (sensorListenersCopy == null) {
            return;
        }
        synchronized (sensorListenersCopy) {
            for (SpeedAndMovementListener listener : sensorListenersCopy) {
                listener.speedUnknown();
            }
        }
    }

    private void fireSpeedUpdated(int speed) {
        List<SpeedAndMovementListener> sensorListenersCopy = sensorListeners;
        if (sensorListenersCopy == null) {
            return;
        }
        synchronized (sensorListenersCopy) {
            for (SpeedAndMovementListener listener : sensorListenersCopy) {
                listener.speedUpdated(speed);
            }
        }
    }

    // Reads the parameters and chooses which provider feeds each sensor value.
    public void configurationUpdated(Map configuration) {
        // Every value must be a String, or the cast throws. Boolean.valueOf gives true only for
        // "true" in any letter case, and Integer.valueOf throws NumberFormatException on text that
        // is not a number.
        String use_fms_parameter = (String) configuration.get(PARAMETER_USE_FMS);
        if (use_fms_parameter != null) {
            paramUseFms = Boolean.valueOf(use_fms_parameter);
        }
        String movement_detector_parameter = (String) configuration.get(PARAMETER_MOVEMENT_DETECTOR);
        if (movement_detector_parameter != null) {
            paramMovementDetector = Integer.valueOf(movement_detector_parameter);
        }
        String speed_detector_parameter = (String) configuration.get(PARAMETER_SPEED_DETECTOR);
        if (speed_detector_parameter != null) {
            paramSpeedDetector = Integer.valueOf(speed_detector_parameter);
        }
        String use_ignition_wire_parameter = (String) configuration.get(PARAMETER_USE_IGNITION_WIRE);
        if (use_ignition_wire_parameter != null) {
            paramUseIgnitionWire = Boolean.valueOf(use_ignition_wire_parameter);
        }
        // With FMS on, mileage, speed and movement all come from fms, and the detector parameters
        // are ignored.
        if (paramUseFms) {
            providers.put(MILEAGE, PROVIDER_FMS);
            providers.put(SPEED, PROVIDER_FMS);
            providers.put(MOVEMENT, PROVIDER_FMS);
            // Ignition comes from the adapter only when the wire parameter is true and one of the
            // three FWController device checks passes.
            if (paramUseIgnitionWire && (FWController.getInstance().isG48rgDevice() || FWController.getInstance().isVtboxDevice() || FWController.getInstance().isVT7ProDevice())) {
                providers.put(IGNITION, PROVIDER_ADAPTER);
            } else {
                providers.put(IGNITION, PROVIDER_FMS);
            }
        } else {
            providers.put(MILEAGE, PROVIDER_GPS);
            if (paramUseIgnitionWire && (FWController.getInstance().isG48rgDevice() || FWController.getInstance().isVtboxDevice() || FWController.getInstance().isVT7ProDevice())) {
                providers.put(IGNITION, PROVIDER_ADAPTER);
            } else if (FWController.getInstance().isIgnitionFromState()) {
                providers.put(IGNITION, PROVIDER_STATE);
            } else {
                providers.put(IGNITION, PROVIDER_REMOTE);
            }
            // For example, paramMovementDetector 1 gives gps, 2 gives remote, and 0 adds no entry.
            if (paramMovementDetector == 1) {
                providers.put(MOVEMENT, PROVIDER_GPS);
            } else if (paramMovementDetector == 2) {
                providers.put(MOVEMENT, PROVIDER_REMOTE);
            }
            if (paramSpeedDetector == 1) {
                providers.put(SPEED, PROVIDER_GPS);
            } else if (paramSpeedDetector == 2) {
                providers.put(SPEED, PROVIDER_REMOTE);
            }
        }
    }

    @Override
    public boolean isReady() {
        return ignition;
    }

    @Override
    public int getCount() {
        return speed;
    }

    @Override
    public int getSignal() {
        return mileage;
    }

    @Override
    public boolean isRunning() {
        return moving;
    }

    public boolean isProvider(String provider, String entity) {
        String prov = providers.get(entity);
        // An entity with no entry gives null here, so the result is false.
        return prov != null && prov.equals(provider);
    }

    /**
     * Does nothing, so a provider that returns has no effect until it registers new values.
     */
    public void providerAvailable(String provider) {
    }

    public void providerUnAvailable(String provider) {
        // One provider such as fms can feed both speed and movement, so both checks run. Speed has
        // no unknown flag, because each accepted speed report fires anyway.
        if (isProvider(provider, SPEED)) {
            fireSpeedUnknown();
        }
        if (isProvider(provider, MOVEMENT)) {
            movingUnknown = true;
            fireMovementUnknown();
        }
    }

    public void registerIgnition(String provider, boolean ignition) {
        if (isProvider(provider, IGNITION)) {
            // Ignition is only stored; no listener is told of the change.
            if (this.ignition != ignition) {
                this.ignition = ignition;
            }
        }
    }

    public void registerMileage(String provider, int mileage) {
        if (isProvider(provider, MILEAGE)) {
            // Mileage is stored without notifying anyone.
            this.mileage = mileage;
        }
    }

    public void registerMoving(String provider, boolean moving) {
        if (isProvider(provider, MOVEMENT)) {
            // Listeners hear about movement only when the value changes or was reported unknown.
            if (this.moving != moving || movingUnknown) {
                // For example, moving is true, the provider drops and movingUnknown is set; a
                // later registerMoving(true) still fires true and clears the flag.
                movingUnknown = false;
                this.moving = moving;
                fireMovementUpdated(moving);
            }
        }
    }

    @Override
    public void addListener(SpeedAndMovementListener gpsListener) {
        // The first call creates the list. Later calls remove the listener before adding it, so
        // one listener, judged by equals, is held at most once.
        if (sensorListeners == null) {
            sensorListeners = new ArrayList<SpeedAndMovementListener>();
        } else {
            List<SpeedAndMovementListener> copy = sensorListeners;
            synchronized (copy) {
                sensorListeners.remove(gpsListener);
            }
        }
        List<SpeedAndMovementListener> copy = sensorListeners;
        synchronized (copy) {
            sensorListeners.add(gpsListener);
        }
    }

    public void registerSpeed(String provider, int speed) {
        if (isProvider(provider, SPEED)) {
            // Each accepted report fires, even when the speed is unchanged.
            this.speed = speed;
            fireSpeedUpdated(speed);
        }
    }

    @Override
    public void removeListener(SpeedAndMovementListener gpsListener) {
        List<SpeedAndMovementListener> copy = sensorListeners;
        // Removing a listener before any were added, or removing null, does nothing.
        if (copy == null || gpsListener == null) {
            return;
        }
        synchronized (copy) {
            sensorListeners.remove(gpsListener);
        }
    }
}
