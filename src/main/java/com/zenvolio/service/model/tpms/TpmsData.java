/*
 * Immutable tire pressure reading for one axle and tire position, with pressure, temperature,
 * timestamp and an alarm bit field. getAlarmInfo keeps the low 16 bits, and hasAlarmState and
 * isNewAlarm test that masked value. The static isHighAlarm checks a raw int for the
 * high-temperature or fast-leak bit. Readings sort by tire number only.
 */
package com.zenvolio.service.model.tpms;

import java.io.Serializable;

public class TpmsData implements Serializable, Comparable
{
    private static final long serialVersionUID = -6228652259959549124L;
    // alarm info bits, 0 == ok
	public static final int ALARM_COMMUNICATION_ERROR = 0x00000001; // 2^0  == 1
	public static final int ALARM_LEVEL_1_LOW_PRESSURE = 0x00000002; // 2^1  == 2
	public static final int ALARM_LEVEL_2_LOW_PRESSURE = 0x00000004; // 2^2  == 4
	public static final int ALARM_LEVEL_3_LOW_PRESSURE = 0x00000008; // 2^3  == 8
	public static final int ALARM_HIGH_LEVEL_1_PRESSURE = 0x00000010; // 2^4 == 16
	public static final int ALARM_HIGH_LEVEL_2_PRESSURE = 0x00000020; // 2^5 == 32
	public static final int ALARM_HIGH_LEVEL_3_PRESSURE = 0x00000040; // 2^6 == 64
	public static final int ALARM_FAST_LEAK = 0x00000080; // 2^7 == 128
	public static final int ALARM_HIGH_TEMPERATURE = 0x00000100; // 2^8 == 256
	/**
	 * ALARM_REGISTERED sits apart from the condition bits and is the bit that isNewAlarm reads.
	 */
	public static final int ALARM_REGISTERED = 0x00001000; // 2^12 == 4096
	
	private final int axle;
    private final int tire;
    private final float pressure;
    private final float temperature;
    private final int alarmInfo;
    private final long timestamp;

    /**
     * Raw Comparable bridge; an argument that is not a TpmsData throws ClassCastException.
     */
    public int compareTo(final Object o)
    {
        return compareTo((TpmsData) o);
    }

    public TpmsData(final int axle, final int tire, final float pressure, final float temperature, final long timestamp, final int alarmInfo)
    {
        this.axle = axle;
        this.tire = tire;
        this.pressure = pressure;
        this.temperature = temperature;
        this.timestamp = timestamp;
        this.alarmInfo = alarmInfo;
    }

    public int getAxle()
    {
        return axle;
    }

    public int getTire()
    {
        return tire;
    }

    public float getPressure()
    {
        return pressure;
    }

    public float getTemperature()
    {
        return temperature;
    }

    public int getAlarmInfo()
    {
        // Drops every bit above bit 15, so 0x10080 reads as 0x80, a fast leak. The result is never
        // negative.
        return alarmInfo & 0xFFFF;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
    
    /**
     * True when any of the low 16 bits is set, including ALARM_REGISTERED alone, so 0x1000 counts
     * as an alarm state.
     */
    public boolean hasAlarmState() {
    	return (getAlarmInfo() > 0);
    	
    }

    public boolean isNewAlarm() {
        return (getAlarmInfo() & ALARM_REGISTERED) == ALARM_REGISTERED;
    }
    
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public int compareTo(final TpmsData o)
    {
        // Axle is ignored, so tire 2 on axle 1 and tire 2 on axle 3 compare as 0. Tire 1 against
        // tire 4 gives -3.
        return tire - o.tire;
    }

    /**
     * Works on a raw value without the 16-bit mask: 0x180 and 0x80 are high alarms, but 0x2 is
     * not.
     */
    public static boolean isHighAlarm(int alarmInfo) {
    	return ((alarmInfo & ALARM_HIGH_TEMPERATURE) == ALARM_HIGH_TEMPERATURE)
	                 || ((alarmInfo & ALARM_FAST_LEAK) == ALARM_FAST_LEAK);
    }

	@Override
	public String toString() {
		// alarmInfo is printed unmasked in hexadecimal, so 4224 shows as 1080.
		return "TpmsData{" +
				"axle=" + axle +
				", tire=" + tire +
				", pressure=" + pressure +
				", temperature=" + temperature +
				", alarmInfo=" + Integer.toString(alarmInfo, 16) +
				", timestamp=" + timestamp +
				'}';
	}
}
