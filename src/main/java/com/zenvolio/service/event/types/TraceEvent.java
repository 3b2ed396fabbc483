/*
 * Event recording one occurrence as a short type code, a raw Map of extra data and the time it
 * happened. The two-argument constructor stamps the time from Clock.now() and delegates to the
 * three-argument one, which lets callers supply their own time. traceType is not checked against
 * the TYPE constants.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.util.time.Clock;

import java.util.Map;

/**
 * Event to trace "events" like ignition, login etc.
 *
 */
public class TraceEvent implements Event {

    /**
     * transient has no effect on static fields, which Java serialization does not write anyway;
     * these behave as plain class constants.
     */
    public static final transient short TYPE_BASIC = 0x0;
    public static final transient short TYPE_IGNITION_ON = 0x1;
    public static final transient short TYPE_IGNITION_OFF = 0x2;
    public static final transient short TYPE_IO_ON = 0x3;
    public static final transient short TYPE_IO_OFF = 0x4;
    public static final transient short TYPE_LOGIN = 0x5;
    public static final transient short TYPE_LOGOUT = 0x6;
    public static final transient short TYPE_ENGINELOCK_ALARM = 0x7;
    public static final transient short TYPE_START_STATIONARY = 0x8;
    public static final transient short TYPE_STOP_STATIONARY = 0x9;

    public static final transient short TYPE_ACTIVITY_START = 0x0A;
    public static final transient short TYPE_ACTIVITY_END = 0x0B;
    public static final transient short TYPE_ACTIVITY_CANCEL = 0x0C;
    public static final transient short TYPE_ACTIVITY_REPORT = 0x0D;

    public static final transient short TYPE_ROAMING_OFF = 0x0E;
    public static final transient short TYPE_ROAMING_ON = 0x0F;

    public static final transient short TYPE_MAIN_POWER_CONNECTED = 0x10;
    public static final transient short TYPE_MAIN_POWER_DISCONNECTED = 0x11;

    public static final transient short TYPE_GPS_ACTIVE = 0x12;
    public static final transient short TYPE_GPS_INACTIVE = 0x13;

    /**
     * 0x14 to 0x16 equal 20 to 22, the same values as the task constants in TaskStartEvent.
     */
    public static final transient short TYPE_TASK_START = 0x14;
    public static final transient short TYPE_TASK_END = 0x15;
    public static final transient short TYPE_TASK_CANCEL = 0x16;
    public static final transient short TYPE_AUTHENTICATION_FAILED = 0x17;

    public static final transient short TYPE_CAN_FMS_ACTIVE = 0x23;
    public static final transient short TYPE_CAN_FMS_INACTIVE = 0x24;

    /**
     * Written in decimal: 40 to 43 are 0x28 to 0x2B, so they sit between the CAN FMS codes (0x23,
     * 0x24) and the device codes (0x32 to 0x34) without overlapping either.
     */
    public static final transient short TYPE_NAVIGATION_START = 40;
    public static final transient short TYPE_NAVIGATION_CANCEL = 41;
    public static final transient short TYPE_NAVIGATION_FINISH = 42;
    public static final transient short TYPE_NAVIGATION_UPDATE = 43;

    public static final transient short TYPE_DEVICE_CONNECTED = 0x32;
    public static final transient short TYPE_DEVICE_DISCONNECTED = 0x33;
    public static final transient short TYPE_DEVICE_BOOT = 0x34;

    private static final long serialVersionUID = -3874247228193447766L;

    private final short traceType;
    /**
     * Raw Map kept by reference with no null check, so readers must cast its values and see later
     * changes to it.
     */
    private final Map traceData;
    private final long eventTime;

    /**
     * CTOR
     *
     * @param traceType
     * @param traceData
     */
    public TraceEvent(short traceType, Map traceData) {
        // The clock is read once here, so the event time is when the object was built, not when
        // getEventTime is called.
        this(traceType, traceData, Clock.now());
    }

    public TraceEvent(short traceType, Map traceData, long eventTime) {
        this.traceType = traceType;
        this.traceData = traceData;
        this.eventTime = eventTime;
    }

    public short getTraceType() {
        return traceType;
    }


    public Map getTraceData() {
        return traceData;
    }

    public long getEventTime() {
        return eventTime;
    }
}
