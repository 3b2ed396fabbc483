package com.zenvolio.service.adapter;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Bluetooth operations of the device adapter; discovery is started, stopped and polled separately
 * from device lookups.
 */
public interface BluetoothController {

    /**
     * Set the current active device for the adapter
     */
    void setActiveDevice(BluetoothDevice device);

    /**
     * Obtain the current active device for the adapter
     */
    BluetoothDevice getActiveDevice();

    /**
     * Look up a paired device by its address.
     */
    BluetoothDevice getPairedDevice(String address);

    /**
     * Obtain a list of connected devices
     */
    Set getConnectedDevices();

    /**
     * Obtain the bonded (paired) devices
     */
    Set getBondedDevices();

    /**
     * Is device enabled ?
     */
    boolean isEnabled();

    /**
     * Stop discovery in progress (if any)
     */
    void stopDiscovery();

    /**
     * Find a device
     */
    BluetoothDevice findDevice(String model);

    /**
     * Start discovery
     */
    void startDiscovery();

    /**
     * Check if discovery is in progress
     */
    boolean isDiscovering();
}
