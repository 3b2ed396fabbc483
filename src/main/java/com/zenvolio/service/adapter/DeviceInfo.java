package com.zenvolio.service.adapter;

public interface DeviceInfo {
    /**
     * State codes are not contiguous: 3 and 4 are not defined here.
     */
    int STATE_IDLE = 1;
    int STATE_ACTIVE = 2;
    int STATE_PAUSED = 5;
    int STATE_STOPPED = 6;
    int STATE_ERROR = 7;

    int STATE_READY = 8;
    int STATE_WAITING = 9;

    int STATE_CONNECTED = 10;

    int STATE_SCANNING = 11;

    int STATE_CHARGING = 12;
    int STATE_LOW_POWER = 13;

    int STATE_UNKNOWN = 14;

    String getDeviceId();

    String getDeviceName();

    int getDeviceType();

    long getShutdownTime();

    int getShutdownReason();

    long getLastKnownTime();

    boolean isOnBattery();

    /**
     * Hardware serial number of the device.
     */
    String getSerial();

    /**
     * True when the device has no mobile telephony, only Wi-Fi.
     */
    boolean isWifiOnly();
}
