/*
 * Turns CAN bus signal snapshots into a running map of vehicle statistics, such as odometer, fuel
 * used, speed, stops, braking and acceleration events, idle, PTO, cruise and coasting times, and
 * driver identity. After setActive(true) registers the listener, each numeric update or change for
 * frame id 2 runs processFrame. That method reads the service's full value map and compares it
 * with the snapshot kept from the last accepted frame. It builds a new map from the stored totals,
 * saves it to the persistence store and dispatches it. The totals survive restarts because the
 * constructor reloads them from the same persistence key.
 */
package com.zenvolio.service.fms.canbus;

import com.zenvolio.service.canbus.CanBusIds;
import com.zenvolio.service.canbus.CanBusListener;
import com.zenvolio.service.canbus.CanBusService;
import com.zenvolio.service.canbus.CanBusValue;
import com.zenvolio.service.fms.FmsDataCollector;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.VersionInfo;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as an FMS data collector and a CAN bus listener; most other collector methods here are
 * no-ops or return false.
 */
public class CanBusDataSource extends FmsDataCollector implements CanBusListener {
    public static final String SOURCE_NAME = "canbus";
    /**
     * Persistence key under which the whole statistics map is saved after every accepted frame and
     * read back in the constructor.
     */
    private static final String VALUES_KEY = "canbusds.values";
    /**
     * Frames whose elapsed time, in whole seconds, exceeds this are skipped so one long gap does
     * not inflate the time counters.
     */
    private static final int MAX_TIME_DIFF_SECONDS = 3;
    private static final int DEFAULT_PRIORITY = 2;
    private final static Logger LOG = LogManager.createLogger("fms.canbus.CanBusDataSource");
    private CanBusService canBusService;
    private PersistenceStore persistence;
    /**
     * Signal snapshot from the last accepted frame; deltas for fuel, speed and accelerator pedal
     * are computed against it.
     */
    private Map previousValues;

    /**
     * Latest statistics map; the counter getters read from it, and each accepted frame replaces it
     * with a fresh copy.
     */
    private Map currentValues;
    private boolean running;
    private boolean enabled;

    /**
     * Latch that stops one long hard deceleration from being counted as several harsh brakes.
     */
    private boolean harshBrakingActive;
    /**
     * Sub-second leftover of elapsed time carried into the next frame, so fractions of a second
     * are not lost to integer division.
     */
    private long timeRemainderMs = 0;
    /**
     * Acceleration of the last accepted frame; harsh braking needs both this and the current value
     * to be below the threshold.
     */
    private double previousAcceleration = 0;
    /**
     * Edge flag for brake counting; a press is counted only after the brake state has returned to
     * 0.
     */
    private boolean brakesReleased = true;


    public CanBusDataSource(CanBusService canBusService, PersistenceStore persistence, VersionInfo ver) {
        // The collector is registered under SOURCE_NAME with a null second argument.
        super(SOURCE_NAME, null);
        this.canBusService = canBusService;
        this.persistence = persistence;

        this.currentValues = new HashMap();
        // Restoring the saved map keeps accumulated counters across restarts; without saved data,
        // every counter starts from the zeroed defaults.
        Object persistedValues = this.persistence.get(VALUES_KEY, false);
        if (persistedValues != null) {
            currentValues.putAll((Map)persistedValues);
        } else {
            LOG.warn("Init values due to no persistence data !!");
            currentValues.putAll(createDefaultValues());
        }
    }

    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public void setActive(boolean run) {
        // Registering adds this listener with priority 2; deactivating removes it, so no frames
        // are processed while inactive.
        this.running = run;
        if (running) {
            this.canBusService.addListener(this, DEFAULT_PRIORITY);
        } else {
            this.canBusService.removeListener(this);
        }
    }

    @Override
    public void onCanBusValueUpdated(long id, double value, long time, long now) {
        // An update without a change passes the value as both new and old, so distanceDiff is 0
        // and no distance is added on this path.
        processFrame(id, value, time, value, now);

    }

    @Override
    public void onCanBusValueChanged(long id, double value, long time, double old, long now) {
        processFrame(id, value, time, old, now);
    }

    /**
     * Text-valued callbacks are ignored; text signals such as VIN and driver number are read from
     * the value map inside processFrame.
     */
    @Override
    public void onCanBusValueUpdated(long id, String value, long time, long now) {}
    @Override
    public void onCanBusValueChanged(long id, String value, long time, String old, long now) {}

    /**
     * Builds a JSON-like string for debug logging, keyed by signal name; text values are quoted
     * as-is, numbers are appended raw, and a null map gives an empty string.
     */
    private String toJsonString(Map map) {
        if (map == null) {
            return "";
        }
        int idx = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        for (Object entryObj : map.entrySet()) {
            Map.Entry entry = (Map.Entry)entryObj;
            if (idx > 0) {
                sb.append(", ");
            }
            sb.append("\"" + CanBusIds.getSignalName((Long)entry.getKey()) + "\": ");
            if (((CanBusValue)entry.getValue()).text != null) {
                sb.append("\"" + ((CanBusValue)entry.getValue()).text + "\"");
            } else {
                sb.append(((CanBusValue)entry.getValue()).value);
            }
            idx++;
        }
        sb.append(" }");
        return sb.toString();
    }

    private void processFrame(long id, double value1, long time, double old, long now) {
        // Only frame id 2 drives processing; its value is used as the distance reading, and every
        // other id is ignored.
        if (id == 2) {
            Clock.now();
            Map values = this.canBusService.getValues();

            // The first frame only stores a baseline snapshot, because every delta below needs a
            // previous value.
            if (previousValues == null) {
                this.previousValues = values;
                return;
            }

            // Example: with no remainder, a difference of 2500 ms gives timeDiff 2 and leaves 500
            // ms. A later 1700 ms becomes 2200, giving 2 seconds with 200 ms left over.
            long allTimeDiff =  time - now + timeRemainderMs;
            int timeDiff = (int)(allTimeDiff / 1000);
            long distanceDiff = (long)(value1 - old);
            // The remainder is cleared before the checks and set again only once the time check
            // passes, so a skipped frame drops its leftover milliseconds.
            timeRemainderMs = 0;

            // The early returns below leave previousValues unchanged, so the next accepted frame
            // computes its deltas against the older snapshot.
            if (!FmsService.getInstance().isIgnitionOn()) {
                return;
            }
            if (distanceDiff < 0) {
                LOG.warn("Distance difference should not be lower than 0 => " + distanceDiff);
                return;
            }
            // Example: readings of 100500 and 100000 give a distanceDiff of 500, which is
            // accepted; a jump above 2000 is rejected.
            if (distanceDiff > 2000) {
                LOG.warn("Distance difference too big => " + distanceDiff);
                return;
            }

            if (timeDiff > MAX_TIME_DIFF_SECONDS) {
                LOG.warn("Time difference too big, skipping data => " + timeDiff);
                return;
            }
            timeRemainderMs = allTimeDiff % 1000;

            if (FmsService.getInstance().isDebugLogging()) {
                LOG.debug("canbus data = " + toJsonString(values));
            }

            // Starts from a copy of the stored totals, so any key not written in this frame keeps
            // its previous value.
            Map map = new HashMap();
            Map currentValuesCopy = this.currentValues;
            if (currentValuesCopy != null) {
                map.putAll(currentValuesCopy);
            }

            // Stored divided by 1000; a value of 100500 becomes odo 100.5.
            map.put("odo", value1 / 1000);

            long usedFuelMl = 0;
            CanBusValue cumulativeFuelV = getSignal(16777216L, values);
            if (cumulativeFuelV != null) {
                CanBusValue prevCumulativeFuelV = getSignal(16777216L, previousValues);
                // The primary cumulative fuel counter is tried first; the second counter is used
                // only when the first yields no consumption.
                usedFuelMl = computeCounterDelta(cumulativeFuelV, prevCumulativeFuelV);
            }

            if (usedFuelMl == 0) {
                CanBusValue v = getSignal(32L, values);
                if (v != null) {
                    CanBusValue pv = getSignal(32L, previousValues);
                    usedFuelMl += computeCounterDelta(v, pv);
                }
            }
            double usedFuel = 0;
            if (usedFuelMl > 0) {
                // Example: 150 ml becomes 0.15, which is added to totalFuelUsed and rounded to 3
                // decimals.
                usedFuel = usedFuelMl / 1000.0;
                map.put("totalFuelUsed", roundTo(getDoubleValue("totalFuelUsed") + usedFuel, 3));
            }

            CanBusValue keySwitchV = getSignal(33554432L, values);
            CanBusValue retarderPedalPositionV = getSignal(16384L, values);
            // Retarder counts as active when its value cast to int is negative. The key switch
            // must also be missing, at the Integer.MIN_VALUE sentinel, or nonzero.
            boolean retarderActive =  retarderPedalPositionV != null && ((int) retarderPedalPositionV.value) < 0 && (keySwitchV == null || (int)keySwitchV.value == Integer.MIN_VALUE || (int)keySwitchV.value != 0);
            double speed = -1;
            double acceleration = 0;
            CanBusValue wheelSpeedV = getSignal(2097152L, values);
            // Wheel speed is preferred, and vehicle speed is used only when wheel speed is absent.
            // Acceleration stays 0 when no previous sample exists.
            if (wheelSpeedV != null) {
                speed = wheelSpeedV.value;
                CanBusValue prevWheelSpeedV = getSignal(2097152L, previousValues);
                if (prevWheelSpeedV != null) {
                    double previousWheelSpeedV = prevWheelSpeedV.value;
                     // Example: raw speeds 2500 and 2400 taken 1000 ms apart give (25 - 24) / 1 =
                     // 1.0.
                     acceleration = roundTo(((speed / 100.0) - (previousWheelSpeedV / 100.0)) / ((double)(wheelSpeedV.time - prevWheelSpeedV.time) / 1000.0), 2);
                }
            } else {
                CanBusValue vehicleSpeedV = getSignal(4L, values);
                if (vehicleSpeedV != null) {
                    speed = vehicleSpeedV.value;
                    CanBusValue prevVehicleSpeedV = getSignal(4L, previousValues);
                    if (prevVehicleSpeedV != null) {
                        double previousVehicleSpeedV = prevVehicleSpeedV.value;
                        acceleration = roundTo(((speed / 100.0) - (previousVehicleSpeedV / 100.0)) / ((double)(vehicleSpeedV.time - prevVehicleSpeedV.time) / 1000.0), 2);
                    }
                }
            }
            // Without any speed signal the frame is dropped, and no totals are saved or
            // dispatched.
            if (speed == -1) {
                return;
            }

            double rawSpeed = speed;
            // Converts the raw value by 3.6 / 100; raw 2500 becomes 90.0. rawSpeed is kept for the
            // later zero and idle checks.
            speed = roundTo(3.6 * speed / 100.0, 2);
            map.put("speed", speed);
            map.put("acceleration", acceleration);

            // Time above the speed threshold accumulates in whole seconds of timeDiff.
            if (speed > (double)Double.parseDouble(FmsService.getInstance().getThrSpd()))  {
                long overspeedTH = getLongValue("overspeedTH") + timeDiff;
                map.put("overspeedTH", overspeedTH);
            }


            // Arms stop detection; a stop is counted only after this threshold has been exceeded.
            if (speed > (double)Double.parseDouble(FmsService.getInstance().getThrVehicleStopSpeed()))  {
                map.put("stop_speed_reached", true);
            }

            boolean driving = false;
            double speedDriving = FmsService.getInstance().getDriveSpeed();
            if (speed >= speedDriving) {
                driving = true;
            } else if ((int)rawSpeed == 0){
                if (getBooleanValue("stop_speed_reached")) {
                    long stops = getLongValue("stops") + 1;
                    map.put("stops", stops);
                    map.put("stop_speed_reached", false);
                }
            }


            CanBusValue brakeSwitchV = getSignal(4096L, values);
            int brakeState = 0;
            if (brakeSwitchV != null) {
                brakeState = (int)brakeSwitchV.value;
                // Counts only the transition into a pressed state; holding the brake across frames
                // adds one press.
                if (brakeState > 0 && brakesReleased) {
                    long brakes = getLongValue("brakes") + 1;
                    map.put("brakes", brakes);
                    brakesReleased = false;
                } else if (brakeState == 0) {
                    brakesReleased = true;
                }
            }


            // Counted once per frame while acceleration exceeds the threshold, not once per event.
            if (acceleration > (double)Double.parseDouble(FmsService.getInstance().getThrAccel())) {
                long harshAccelTH = getLongValue("harshAccelTH") + 1;
                map.put("harshAccelTH", harshAccelTH);
            }

            // detect brake start, to catch the initial value
            if (!harshBrakingActive && brakeState != 0 && !retarderActive && speed > (double)Double.parseDouble(FmsService.getInstance().getThrBrakeSpeed()) && acceleration < (double)Double.parseDouble(FmsService.getInstance().getThrBrake()) * -1 && previousAcceleration < (double)Double.parseDouble(FmsService.getInstance().getThrBrake()) * -1) {
                // It must be braking and below a certain gradient, the braking value must be under the threshold for the previous 2 values
                long harshBrakes = getLongValue("harshBrakes") + 1;
                map.put("harshBrakes", harshBrakes);
                harshBrakingActive = true;
            } else if (acceleration > (double)Double.parseDouble(FmsService.getInstance().getThrBrake()) * -1) {
                // as soon as deceleration is out of range, re-allow harsh braking detection
                harshBrakingActive = false;
            }

            // These two flags feed the accel, decel and coasting time and distance totals below.
            boolean accelerating = acceleration > (double)Double.parseDouble(FmsService.getInstance().getThrAccelDT()) ? true : false;
            boolean decelerating = acceleration < (double)Double.parseDouble(FmsService.getInstance().getThrDecelDT()) * -1;

            boolean idle = false;

            CanBusValue rpmV = getSignal(512L, values);
            if (rpmV != null) {
                map.put("rpm", roundTo(rpmV.value, 1));
                // Idle compares the raw speed value, not the converted speed, against the drive
                // speed, and it needs rpm above 300.
                if (rawSpeed < speedDriving && rpmV.value > 300) {
                    idle = true;
                }

                if (rpmV.value >= (double)Double.parseDouble(FmsService.getInstance().getThrRpm())) {
                    // Time at or above the rpm threshold accumulates in seconds.
                    long overRpmTH = getLongValue("overRpmTH") + timeDiff;
                    map.put("overRpmTH", overRpmTH);
                }
            }



            int torque = 0;
            CanBusValue torqueV = getSignal(1024L, values);
            if (torqueV != null) {
                torque = (int) torqueV.value;
                map.put("torque", torqueV.value);
                if (torqueV.value >= (double)Double.parseDouble(FmsService.getInstance().getThrTrq())) {
                    long torqueTH = getLongValue("torqueTH") + timeDiff;
                    map.put("torqueTH", torqueTH);
                }
            }

            boolean pto = false;
            CanBusValue ptoV = getSignal(1048576L, values);
            // Integer.MIN_VALUE on the primary PTO signal is treated like a missing signal, and
            // the fallback signal is used instead.
            if (ptoV != null && ((int) ptoV.value) != Integer.MIN_VALUE) {
                pto = ((int) ptoV.value) == 1;

                map.put("pto", pto);
            } else {
                CanBusValue reservedV = getSignal(262144L, values);
                if (reservedV != null) {
                    pto = ((int) reservedV.value) == 1;
                    map.put("pto", pto);
                }
            }


            boolean cruise = false;
            CanBusValue cruiseV = getSignal(131072L, values);
            if (cruiseV != null) {
                cruise = ((int)cruiseV.value) == 1;
                // a cruise control state of 6 overrides the active flag
                CanBusValue cruiseStateV = getSignal(4294967296L, values);
                if (cruiseStateV != null && ((int) cruiseStateV.value) != Integer.MIN_VALUE) {
                    cruise = ((int) cruiseStateV.value) == 6 ? false : cruise;
                }
            }

            // The two fuel level signals are summed, and missing signals add nothing, so 0 is
            // stored when both are absent.
            double fuelLevel = 0;
            CanBusValue fuelV = getSignal(64L, values);
            if (fuelV != null) {
                fuelLevel += fuelV.value;
            }
            CanBusValue fuel2V = getSignal(128L, values);
            if (fuel2V != null) {
                fuelLevel += fuel2V.value;
            }
            map.put("fuelLevel", fuelLevel);


            CanBusValue engInfoV = getSignal(256L, values);
            if (engInfoV != null) {
                map.put("engineHours", roundTo(engInfoV.value, 2));
            }


            boolean clutchEngaged = false;
            CanBusValue clutchV = getSignal(32768L, values);
            if (clutchV != null && ((int)clutchV.value) == 1) {
                clutchEngaged = true;
                long clutch = getLongValue("clutch");
                // The clutch entry is written only while its stored value is 0, so it records at
                // most 1.
                if (clutch == 0) {
                    clutch += 1;
                    map.put("clutch", clutch);
                }
            }

            int accPedal = 0;
            CanBusValue accPedalPosV = getSignal(524288L, values);
            if (accPedalPosV != null) {
                accPedal = (int) accPedalPosV.value;
                int previousAccPedal = 0;
                CanBusValue previousAccPedalPosV = getSignal(524288L, previousValues);
                if (previousAccPedalPosV != null) {
                    previousAccPedal = (int) previousAccPedalPosV.value;
                }
                // The thresholds are parsed as integers, so non-numeric settings throw
                // NumberFormatException.
                int harshTh = (int)Integer.parseInt(FmsService.getInstance().getThrAccPed());
                int harshThSpeed = (int)Integer.parseInt(FmsService.getInstance().getThrAccPedSpeed());
                // Edge trigger: one count each time the pedal crosses above the threshold at low
                // speed. The previous pedal check reuses the current speed.
                if (accPedal > harshTh
                    && speed < (double)harshThSpeed
                    && !(previousAccPedal > harshTh && speed < (double)harshThSpeed)) {

                    long value = getLongValue("harshAccPedal") + 1;
                    map.put("harshAccPedal", value);
                }
            }

            int accPedalLowIdlePos = 0;
            CanBusValue accPedalLowIdlePosV = getSignal(65536L, values);
            if (accPedalLowIdlePosV != null) {
                accPedalLowIdlePos = (int) accPedalLowIdlePosV.value;
            }

            boolean freeWheeling = false;
            // Coasting requires no brake, no pedal input, clutch not engaged, cruise off and
            // torque under 30, while speed is still changing beyond the accel or decel thresholds.
            if (brakeState == 0  && accPedalLowIdlePos == 0 && accPedal == 0 && !clutchEngaged && !cruise && torque < 30 && (accelerating || decelerating) ) {
                freeWheeling = true;
            }

            if (driving) {
                long drivingValue = getLongValue("driving") + timeDiff;
                map.put("driving", drivingValue);
            }

            // Idle time and idle fuel accumulate regardless of PTO, but the continuous idle run
            // tracked in idleTHCurrent only grows when PTO is off.
            if (idle) {
                long idleValue = getLongValue("idle") + timeDiff;
                map.put("idle", idleValue);
                if (usedFuelMl > 0) {
                    map.put("fuelUsedIdle", roundTo(getDoubleValue("fuelUsedIdle") + usedFuel, 3));
                }
                if (!pto) {
                    long idleTHCurrent = getLongValue("idleTHCurrent") + timeDiff;
                    map.put("idleTHCurrent", idleTHCurrent);

                    // idleTH starts accumulating only after the current continuous idle run
                    // exceeds the idle threshold in seconds.
                    if (idleTHCurrent > Double.valueOf(Double.parseDouble(FmsService.getInstance().getThrIdle()))) {
                        long idleTH = getLongValue("idleTH") + timeDiff;
                        map.put("idleTH", idleTH);
                    }
                }
            } else {
                // Any non-idle frame resets the continuous idle run, so the idle threshold applies
                // per idle period.
                map.put("idleTHCurrent", (long)0);
            }


            if (pto) {
                long ptoV1 = getLongValue("PTO") + timeDiff;
                map.put("PTO", ptoV1);
                if (usedFuelMl > 0) {
                    map.put("fuelUsedPTO", roundTo(getDoubleValue("fuelUsedPTO") + usedFuel, 3));
                }
            }

            // Cruise, acceleration, deceleration, coasting and retarder totals are only gathered
            // while driving. Each adds this frame's seconds and distance.
            if (driving) {
                double cruiseMinSpeed = (double)Double.parseDouble(FmsService.getInstance().getThrCruise());
                if (cruise && accPedal == 0 && speed > cruiseMinSpeed) {
                    long value = getLongValue("cruise") + timeDiff;
                    map.put("cruise", value);
                    value = getLongValue("cruiseDistance") + distanceDiff;
                    map.put("cruiseDistance", value);
                }
                if (accelerating) {
                    long value = getLongValue("accelTime") + timeDiff;
                    map.put("accelTime", value);

                    value = getLongValue("accelDistance") + distanceDiff;
                    map.put("accelDistance", value);
                }
                if (decelerating) {
                    long value = getLongValue("decelTime") + timeDiff;
                    map.put("decelTime", value);

                    value = getLongValue("decelDistance") + distanceDiff;
                    map.put("decelDistance", value);
                }
                if (freeWheeling) {
                    long value = getLongValue("coastTime") + timeDiff;
                    map.put("coastTime", value);

                    value = getLongValue("coastDistance") + distanceDiff;
                    map.put("coastDistance", value);
                }
                if (retarderActive) {
                    long value = getLongValue("retarderTime") + timeDiff;
                    map.put("retarderTime", value);

                    value = getLongValue("retarderDistance") + distanceDiff;
                    map.put("retarderDistance", value);
                }
            }

            CanBusValue vinV = getSignal(67108864L, values);
            if (vinV != null && vinV.text != null) {
                String vin = vinV.text;
                // The VIN is cut at the first '*'; a string that starts with '*' is kept
                // unchanged.
                int idx = vin.indexOf("*");
                vin = idx > 0 ? vin.substring(0, idx) : vin;
                map.put("VIN", vin);
            }

            CanBusValue driverPresentV = getSignal(268435456L, values);
            if (driverPresentV != null) {
                map.put("DriverPresent", (int)driverPresentV.value == 1);
            }

            CanBusValue driverPresent2V = getSignal(1073741824L, values);
            if (driverPresent2V != null) {
                map.put("DriverPresent2", (int)driverPresent2V.value == 1);
            }

            // Integer.MIN_VALUE is skipped so the stored driver state keeps its previous value.
            CanBusValue driverStateV = getSignal(536870912L, values);
            if (driverStateV != null && ((int) driverStateV.value) != Integer.MIN_VALUE) {
                map.put("DriverState", (int)driverStateV.value);
            }

            CanBusValue driverState2V = getSignal(2147483648L, values);
            if (driverState2V != null && ((int) driverState2V.value) != Integer.MIN_VALUE) {
                map.put("DriverState2", (int)driverState2V.value);
            }

            CanBusValue tachoDriverNumberV = getSignal(134217728L, values);

            if (tachoDriverNumberV != null) {
                // Read before map is changed, so it holds the previous frame's driver number for
                // the change check below.
                Object previousTachoDriverNumber = currentValues.get("TachoDriverNumber");
                if (tachoDriverNumberV.text != null) {
                    // "*" array delimiter
                    String str = tachoDriverNumberV.text;
                    String[] parts = StringUtils.split(str, "*");
                    // With fewer than two parts nothing is written, so the copied values remain
                    // and TachoEvent comes out false.
                    if (parts.length >= 2) {
                        if (parts[0] != null && !parts[0].isEmpty()) {
                            map.put("TachoDriverNumber", parts[0]);
                        } else {
                            map.put("TachoDriverNumber", null);
                        }
                        if (parts[1] != null && !parts[1].isEmpty()) {
                            map.put("TachoDriverNumber2", parts[1]);
                        } else {
                            map.put("TachoDriverNumber2", null);
                        }
                    } else {
                        LOG.warn("Driver ID length is lower than 2");
                    }
                } else {
                    map.put("TachoDriverNumber", null);
                    map.put("TachoDriverNumber2", null);
                }
                Object tachoDriverNumber = map.get("TachoDriverNumber");
                // TachoEvent is true when a driver number appears, disappears or changes;
                // otherwise it is false.
                if (
                        (previousTachoDriverNumber == null && tachoDriverNumber!= null)
                                || (previousTachoDriverNumber != null && tachoDriverNumber == null)) {

                    map.put("TachoEvent", true);
                } else if (tachoDriverNumber != null && !tachoDriverNumber.equals(previousTachoDriverNumber)) {
                    map.put("TachoEvent", true);
                } else {
                    map.put("TachoEvent", false);
                }
            }


            // Baselines move forward only here, at the end of an accepted frame.
            previousValues = values;
            this.currentValues = map;
            this.previousAcceleration = acceleration;

            // The map is saved before it is dispatched, so the stored totals match what was sent.
            persistence.put(VALUES_KEY, map, false);
            dispatchData(Clock.now(), 4, map);
        }
    }

    /**
     * Initial totals when nothing is persisted. Counters are Long and fuel totals are Double,
     * matching the casts in the getters below.
     */
    private Map createDefaultValues() {
        Map map = new HashMap();
        map.put("odo", 0.0);
        map.put("totalFuelUsed", 0.0);
        map.put("speed", 0.0);
        map.put("overspeedTH", 0l);
        map.put("stop_speed_reached", false);
        map.put("stops", 0l);
        map.put("harshAccelTH", 0l);
        map.put("harshAccPedal", 0l);
        map.put("harshBrakes", 0l);
        map.put("rpm", 0.0);
        map.put("overRpmTH", 0l);
        map.put("torque", 0.0);
        map.put("torqueTH", 0l);
        map.put("idleTHCurrent", 0l);
        map.put("idleTH", 0l);
        map.put("pto", false);
        map.put("fuelLevel", 0l);
        map.put("engineHours", 0.0);
        map.put("clutch", 0l);

        map.put("brakes", 0l);
        map.put("driving", 0l);
        map.put("idle", 0l);
        map.put("PTO", 0l);
        map.put("fuelUsedIdle", 0.0);
        map.put("fuelUsedPTO", 0.0);
        map.put("cruise", 0l);
        map.put("cruiseDistance", 0l);
        map.put("accelTime", 0l);
        map.put("accelDistance", 0l);
        map.put("decelTime", 0l);
        map.put("decelDistance", 0l);
        map.put("coastTime", 0l);
        map.put("coastDistance", 0l);
        map.put("retarderTime", 0l);
        map.put("retarderDistance", 0l);
        return map;
    }


    /**
     * Returns 0 for a missing map or key. A stored value that is not a Long throws
     * ClassCastException.
     */
    private long getLongValue(String name) {
        Map currentValuesCopy = this.currentValues;
        if (currentValuesCopy == null) {
            return 0;
        }
        Object v = currentValuesCopy.get(name);
        if (v != null) {
            return (Long)v;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 for a missing map or key; stored values must be Double because of the cast.
     */
    private double getDoubleValue(String name) {
        Map currentValuesCopy = this.currentValues;
        if (currentValuesCopy == null) {
            return 0;
        }
        Object v = currentValuesCopy.get(name);
        if (v != null) {
            return (Double)v;
        } else {
            return 0;
        }
    }

    /**
     * Returns false for a missing map or key; stored values must be Boolean.
     */
    private boolean getBooleanValue(String name) {
        Map currentValuesCopy = this.currentValues;
        if (currentValuesCopy == null) {
            return false;
        }
        Object v = currentValuesCopy.get(name);
        if (v != null) {
            return (Boolean)v;
        } else {
            return false;
        }
    }

    /**
     * Examples: prev 5000 and cur 5150 give 150. prev 5000 and cur 16000 give 0 because the jump
     * exceeds 10000. prev 0 and cur 20000 give 20000, since the limit applies only when prev > 0.
     */
    private long computeCounterDelta(CanBusValue currentV, CanBusValue prevV) {
        if (currentV == null || prevV == null || currentV.value < 0 || prevV.value < 0) {
            return 0;
        }

        long diff = ((long)currentV.value) - ((long)prevV.value);

        if (diff < 0) {
            return 0;
        }

        if (((long)prevV.value) > 0 && diff > 10000) {
            return 0;
        }
        return diff;
    }

    /**
     * The id is autoboxed to a Long key for the lookup; a null map yields null, which callers
     * treat as an absent signal.
     */
    private CanBusValue getSignal(long id, Map values) {
        if (values == null) {
            return null;
        }

        return (CanBusValue)values.get(id);
    }

    /**
     * Example: roundTo(1.23456, 2) scales by 100, rounds 123.456 to 123 and returns 1.23.
     */
    private static double roundTo(double d, int places) {
        int mod = (int) Math.pow(10, places);
        double val = Math.round(d * mod);
        return val / mod;
    }

    @Override
    public void setTachoEnabled(boolean collect) {
        // Only stores the flag; the frame processing above never reads it.
        this.enabled = collect;
    }

    @Override
    public void queueCommands(String[] types) {
    }

    @Override
    public boolean executeCommand(String type) {
        return false;
    }

    @Override
    public String getSourceType() {
        return SOURCE_NAME;
    }

    @Override
    public void executeWithoutPrefix(String command) {
    }

    @Override
    public boolean isConnected() {
        // Always reports false.
        return false;
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public void closeConnection() {
    }

    @Override
    public void sendThresholds() {
    }

    @Override
    public boolean resume() {
        return false;
    }
}
