/*
 * Turns CAN FMS data events into vehicle state updates on a VehicleDataAdapter: speed, a movement
 * flag, ignition derived from engine rpm, and odometer mileage. The mileage is also persisted so
 * it survives restarts. The constructor reads the movement-speed threshold, restores the last
 * persisted odometer and then registers for the three event types. event keeps the latest data map
 * and derives every value from it. Movement and ignition changes are applied, and matching events
 * posted, only when the adapter reports FMS as their source. Trace types 35 and 36 go to
 * handleMessage and markUnknown.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.CanFmsOdometerEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.TraceEvent;
import com.zenvolio.service.persist.PersistenceStore;

import java.util.Map;

public class FmsSensor implements EventObserver {

    private static final String PARAMETER_MOVEMENT_SPEED = "paramMovementSpeed";

    private static final String PERSIST_KEY_LAST_ODOMETER_VALUE = "fms.odometer";

    /**
     * -1 means no odometer was seen or restored, in which case any positive reading is accepted.
     */
    private int lastOdometerValue = -1;

    /**
     * Last non-negative rpm seen. It starts at 0, so a first reading above 0 counts as ignition
     * turning on.
     */
    private int rpm;

    private Map lastFmsData;

    /**
     * Speed at or above which the vehicle counts as moving. It defaults to 4 unless the
     * configuration sets paramMovementSpeed.
     */
    private int paramMovementSpeed = 4;

    private EventService eventService;

    private PersistenceStore persistencyService;

    private VehicleDataAdapter sensorRegistry;

    public FmsSensor(VehicleDataAdapter sensorRegistry, EventService eventService, PersistenceStore persistencyService, Map
            configuration) {
        super();
        this.eventService = eventService;
        this.persistencyService = persistencyService;
        this.sensorRegistry = sensorRegistry;
        configurationUpdated(configuration);

        // The stored value is in meters, as written by updateTotalMileage.
        Integer persistedValue = (Integer) persistencyService.get(PERSIST_KEY_LAST_ODOMETER_VALUE, false);
        if (persistedValue != null) {
            lastOdometerValue = persistedValue;
            sensorRegistry.updateMileage("fms", persistedValue);
        }

        // CAN FMS data, CAN FMS odometer data and adapter traces
        eventService.addObserver(
                this, new int[]{34, 50, 5});
    }

    private void fireIgnitionEvent(boolean on) {
        IgnitionEvent ov = new IgnitionEvent(on);
        eventService.postEvent(0, ov);
    }

    private void fireMovementEvent(boolean moving) {
        MovementEvent event = new MovementEvent((short) 2, moving);
        eventService.postEvent(6, event);
    }

    private int getRpm() {
        int result = -1;
        // -1 when there is no data or no rpm entry; otherwise the value is read as a Double and
        // truncated.
        if (lastFmsData != null && lastFmsData.containsKey("rpm") && lastFmsData.get("rpm")
                != null) {
            Double val = (Double) lastFmsData.get("rpm");
            result = val.intValue();
        }
        return result;
    }

    private int getSpeed() {
        int speed = -1;
        if (lastFmsData != null && lastFmsData.containsKey("speed") && lastFmsData.get("speed")
                != null) {
            Double val = (Double) lastFmsData.get("speed");
            speed = val.intValue();
        }
        return speed;
    }

    private void updateTotalMileage() {
        if (lastFmsData != null && lastFmsData.containsKey("odo") && lastFmsData.get
                ("odo") != null) {
            Double _newOdoDouble = (Double) lastFmsData.get("odo");
            // For example, 1234.5678 km gives 1234567.8, which the cast truncates to 1234567 m.
            int odo = (int) (_newOdoDouble * 1000); // odometer delivered in km, we return in meters.
            if (odo > 0) {
                // Register new odometer value if the odometer value was not yet set OR the odometer has increased...
                if (lastOdometerValue == -1 || odo >= lastOdometerValue) {
                    lastOdometerValue = odo;
                    sensorRegistry.updateMileage("fms", odo);
                    persistencyService.put(PERSIST_KEY_LAST_ODOMETER_VALUE, odo, false);
                }
            }
        }
    }

    public void configurationUpdated(Map configuration) {
        String _paramMovementSpeed = (String) configuration.get(PARAMETER_MOVEMENT_SPEED);
        if (_paramMovementSpeed != null) {
            // A non-numeric value makes parseInt throw NumberFormatException out of this method,
            // including during construction.
            paramMovementSpeed = Integer.parseInt(_paramMovementSpeed);
        }
    }


    @Override
    public void event(int eventType, Event event) {
        switch (eventType) {
            case 34:
            case 50:
                // Either event type replaces lastFmsData wholesale. If the new map lacks speed or
                // rpm, those steps are skipped until a later event supplies them.
                if (eventType == 34) {
                    CanFmsEvent canFmsEvent = (CanFmsEvent) event;
                    lastFmsData = canFmsEvent.getCanFmsData();
                } else if (eventType == 50) {
                    CanFmsOdometerEvent fmax = (CanFmsOdometerEvent) event;
                    lastFmsData = fmax.getCanFmsOdometerData();
                }
                updateTotalMileage();
                int speed = getSpeed();
                if (speed >= 0) {
                    sensorRegistry.updateSpeed("fms", speed);
                    if (sensorRegistry.isFromSource("fms", "movement")) {
                        // With the default threshold of 4, speed 4 starts movement and speed 3
                        // stops it. The current state comes from sensorRegistry.isRunning, so only
                        // a change updates the flag and posts an event.
                        if (!isCurrentlyMoving() && speed >= paramMovementSpeed) {
                            sensorRegistry.updateMovement("fms", true);
                            fireMovementEvent(true);
                        }

                        if (isCurrentlyMoving() && speed < paramMovementSpeed) {
                            sensorRegistry.updateMovement("fms", false);
                            fireMovementEvent(false);
                        }
                    }
                }

                int rpm = getRpm();
                if (rpm >= 0) {
                    if (sensorRegistry.isFromSource("fms", "ignition")) {
                        // Only a change between zero and non-zero rpm posts an ignition event.
                        // this.rpm is updated even when FMS is not the ignition source.
                        if (this.rpm == 0 && rpm > 0) {
                            sensorRegistry.updateIgnition("fms", true);
                            fireIgnitionEvent(true);
                        }

                        if (rpm == 0 && this.rpm > 0) {
                            sensorRegistry.updateIgnition("fms", false);
                            fireIgnitionEvent(false);
                        }
                    }
                    this.rpm = rpm;
                }
                break;
            case 5:
                TraceEvent traceEvent = (TraceEvent) event;
                if (traceEvent.getTraceType() == 35) {
                    sensorRegistry.handleMessage("fms");
                }
                if (traceEvent.getTraceType() == 36) {
                    sensorRegistry.markUnknown("fms");
                }
                break;
        }
    }

    public boolean isCurrentlyMoving() {
        return sensorRegistry.isRunning();
    }
}
