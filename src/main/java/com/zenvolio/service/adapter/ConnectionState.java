package com.zenvolio.service.adapter;

/**
 * Identity and network state of the device's data connection, as returned by
 * DeviceAdapter.getConnectivity.
 */
public interface ConnectionState {

    String getImei();

    String getImsi();

    String getFallbackId();

    boolean isConnected();

    boolean isRoaming();

    void setTag(String tag);

    boolean isFallbackEnabled();

    boolean isPassive();

    boolean isActive();
}
