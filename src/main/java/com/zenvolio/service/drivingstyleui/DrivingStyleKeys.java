/*
 * String constants shared by the driving style code: summary source tags, the keys of a summaries
 * map, and the names of the behavior categories.
 */
package com.zenvolio.service.drivingstyleui;

public class DrivingStyleKeys
{
    public static final String SOURCE_FMS = "FMS";
    public static final String SOURCE_GPS = "GPS";
    public static final String SOURCE_DBH = "DBH";
    public static final String KEY_BEGIN_DAY = "BEGIN_DAY";
    public static final String KEY_BEGIN_TRIP = "BEGIN_TRIP";
    public static final String KEY_LOGIN = "LOGIN";
    public static final String CRUISE = "cruise";
    public static final String OVER_SPEED = "overSpeed";
    public static final String IDLE = "idle";
    public static final String OVER_RPM = "overRpm";
    public static final String ACCEL = "accel";
    public static final String BRAKE = "brake";
    public static final String COAST = "coast";
    public static final String BEHAVIOR = "behavior";
    public static final String PEDAL_ACCEL = "pedalaccel";
    /**
     * All nine category names in one array for iteration; the trailing comma adds no element.
     */
    public static final String[] BEHAVIOR_TYPES =
    { CRUISE, OVER_SPEED, IDLE, OVER_RPM, ACCEL, BRAKE, COAST, BEHAVIOR, PEDAL_ACCEL,};
}
