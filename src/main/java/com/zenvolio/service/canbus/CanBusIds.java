/*
 * Names CAN bus signals as single-bit long flags so that several can be combined into one mask. It
 * also defines small integer codes for levels, states, kinds, phases, types, sources and flags.
 * getSignalName turns a single flag back into its constant name.
 */
package com.zenvolio.service.canbus;

public class CanBusIds {
    /**
     * Each signal owns one distinct bit, found by its shift count, so flags combine with | and can
     * be tested with & against a mask.
     */
    public static final long IGNITION = 1L << 0;
    public static final long ODOMETER = 1L << 1;

    public static final long SPEED = 1L << 2;
    public static final long GEAR = 1L << 3;
    public static final long TURNING_INDICATOR = 1L << 4;

    public static final long TOTAL_FUEL_USED = 1L << 5;

    public static final long FUEL_LEVEL_1 = 1L << 6;

    public static final long FUEL_LEVEL_2 = 1L << 7;

    public static final long ENGINE_HOURS = 1L << 8;

    public static final long ENGINE_RPM = 1L << 9;

    public static final long ENGINE_TORQUE = 1L << 10;

    public static final long FUEL_RATE = 1L << 11;

    public static final long BRAKE_PEDAL_POS = 1L << 12;

    public static final long FUEL_TYPE = 1L << 13;

    public static final long RETARDER_TORQUE = 1L << 14;

    public static final long CLUTCH_SWITCH = 1L << 15;

    public static final long BRAKE_SWITCH = 1L << 16;

    public static final long CRUISE_ACTIVE = 1L << 17;

    public static final long PTO = 1L << 18;

    public static final long ACCELERATOR_PEDAL_POS = 1L << 19;

    public static final long PTO_DRIVE = 1L << 20;

    public static final long TACHO_SPEED = 1L << 21;

    public static final long TACHO_OVERSPEED = 1L << 22;

    public static final long TACHO_DIRECTION = 1L << 23;

    public static final long TOTAL_FUEL_USED_2 = 1L << 24;

    public static final long RETARDER_MODE = 1L << 25;

    public static final long VEHICLE_IDENTIFICATION = 1L << 26;

    public static final long TACHO_DRIVER_IDENTIFICATION = 1L << 27;

    public static final long TACHO_DRIVER1_PRESENT = 1L << 28;

    public static final long TACHO_DRIVER1_STATE = 1L << 29;

    public static final long TACHO_DRIVER2_PRESENT = 1L << 30;

    /**
     * The 1L operand keeps these shifts in long arithmetic. As an int, 1 << 31 would be negative,
     * and 1 << 32 would wrap to 1, since int shift counts use only five bits; that would collide
     * with IGNITION.
     */
    public static final long TACHO_DRIVER2_STATE = 1L << 31;

    /**
     * This is the first flag above 32 bits, so masks holding it need a long.
     */
    public static final long CRUISE_MODE = 1L << 32;

    /**
     * Bits are set by shift count, not by declaration order: this is bit 34, and HAZARD below is
     * bit 33. getSignalName has no branch for it and returns UNKNOWN_ followed by its decimal
     * value.
     */
    public static final long BIT_34 = 1L << 34;

    public static final long HAZARD = 1L << 33;

    /**
     * From here on, the constants are plain ints whose values equal their suffix. They are
     * compared by value and do not combine as bits.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;

    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;

    public static final int STATE_10 = 10;
    public static final int STATE_11 = 11;
    public static final int STATE_12 = 12;

    public static final int STATE_13 = 13;
    public static final int STATE_14 = 14;
    public static final int STATE_15 = 15;

    public static final int STATE_16 = 16;
    public static final int STATE_17 = 17;
    public static final int STATE_18 = 18;

    /**
     * State codes jump from 18 to 30; there are no constants for 19 to 29.
     */
    public static final int STATE_30 = 30;
    public static final int STATE_31 = 31;
    public static final int STATE_32 = 32;

    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;

    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int SOURCE_0 = 0;
    public static final int SOURCE_1 = 1;

    public static final int SOURCE_2 = 2;
    public static final int SOURCE_3 = 3;

    public static final int SOURCE_4 = 4;
    public static final int SOURCE_5 = 5;

    public static final int SOURCE_6 = 6;
    public static final int FLAG_0 = 0;

    public static final int FLAG_1 = 1;
    /**
     * Equals the Integer.MIN_VALUE that CanBusDataDefinition.getValue returns for a 32-bit field
     * summing to -1.
     */
    public static final int MIN_VALUE_FLAG = Integer.MIN_VALUE;

    /**
     * Compares the argument with == against each named flag in turn, so it must be exactly one
     * flag. A combined mask such as IGNITION | SPEED, value 5, matches no branch and yields
     * UNKNOWN_5.
     */
    public static String getSignalName(long signal) {
        if (IGNITION == signal)
            return "IGNITION";
        else if (ODOMETER == signal)
            return "ODOMETER";
        else if (SPEED == signal)
            return "SPEED";
        else if (GEAR == signal)
            return "GEAR";
        else if (TURNING_INDICATOR == signal)
            return "TURNING_INDICATOR";
        else if (HAZARD == signal)
            return "HAZARD";
        else if (TOTAL_FUEL_USED == signal)
            return "TOTAL_FUEL_USED";
        else if (FUEL_LEVEL_1 == signal)
            return "FUEL_LEVEL_1";
        else if (FUEL_LEVEL_2 == signal)
            return "FUEL_LEVEL_2";
        else if (ENGINE_HOURS == signal)
            return "ENGINE_HOURS";
        else if (ENGINE_RPM == signal)
            return "ENGINE_RPM";
        else if (ENGINE_TORQUE == signal)
            return "ENGINE_TORQUE";
        else if (FUEL_RATE == signal)
            return "FUEL_RATE";
        else if (BRAKE_PEDAL_POS == signal)
            return "BRAKE_PEDAL_POS";
        else if (FUEL_TYPE == signal)
            return "FUEL_TYPE";
        else if (RETARDER_TORQUE == signal)
            return "RETARDER_TORQUE";
        else if (CLUTCH_SWITCH == signal)
            return "CLUTCH_SWITCH";
        else if (BRAKE_SWITCH == signal)
            return "BRAKE_SWITCH";
        else if (CRUISE_ACTIVE == signal)
            return "CRUISE_ACTIVE";
        else if (PTO == signal)
            return "PTO";
        else if (ACCELERATOR_PEDAL_POS == signal)
            return "ACCELERATOR_PEDAL_POS";
        else if (PTO_DRIVE == signal)
            return "PTO_DRIVE";
        else if (TACHO_SPEED == signal)
            return "TACHO_SPEED";
        else if (TACHO_OVERSPEED == signal)
            return "TACHO_OVERSPEED";
        else if (TACHO_DIRECTION == signal)
            return "TACHO_DIRECTION";
        else if (TOTAL_FUEL_USED_2 == signal)
            return "TOTAL_FUEL_USED_2";
        else if (RETARDER_MODE == signal)
            return "RETARDER_MODE";
        else if (VEHICLE_IDENTIFICATION == signal)
            return "VEHICLE_IDENTIFICATION";
        else if (TACHO_DRIVER_IDENTIFICATION == signal)
            return "TACHO_DRIVER_IDENTIFICATION";
        else if (TACHO_DRIVER1_PRESENT == signal)
            return "TACHO_DRIVER1_PRESENT";
        else if (TACHO_DRIVER1_STATE == signal)
            return "TACHO_DRIVER1_STATE";
        else if (TACHO_DRIVER2_PRESENT == signal)
            return "TACHO_DRIVER2_PRESENT";
        else if (TACHO_DRIVER2_STATE == signal)
            return "TACHO_DRIVER2_STATE";
        else if (CRUISE_MODE == signal)
            return "CRUISE_MODE";
        // Reached for BIT_34, for zero, for combined masks and for any other unmatched value.
        return "UNKNOWN_" + signal;
    }
}
