/*
 * Gives one entry point to a device's subsystems: each getter returns its own interface for
 * connectivity, positioning, power, accelerometer, status, device info, sessions, permissions,
 * Bluetooth and Wi-Fi. Device configurations are added, removed and looked up by name.
 */
package com.zenvolio.service.adapter;

import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.implementations.VehicleDataAdapter;

public interface DeviceAdapter extends ServiceComponent {

    void addDevice(DeviceConfig config);

    void removeDevice(DeviceConfig config);

    DeviceConfig getDevice(String name);

    boolean isAvailable();

    ConnectionState getConnectivity();

    PositionProvider getPositioning();

    BatteryState getPowerState();

    AxisReading getAccelerometer();

    StatusMonitor getStatusMonitor();

    DeviceInfo getDeviceInfo();

    TimedSession getSession(String key);

    PermissionChecker getPermissions();

    boolean isSupported(short deviceId);

    VehicleDataAdapter getAndroidAdapter();

    BluetoothController getBluetooth();

    WifiController getWifi();
}
