/*
 * Handles the Bluetooth broadcasts registered by BluetoothDeviceAdapter and writes the results
 * back into that adapter. Found devices that pass the adapter's target check are collected into
 * its discoveredDevices set. When discovery finishes, the adapter's active device is bonded if it
 * is not bonded yet. Bond state changes are only logged.
 */
package com.zenvolio.service.adapter.implementations;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;

class DeviceDiscoveryReceiver extends BroadcastReceiver {
    final BluetoothDeviceAdapter adapter;
    DeviceDiscoveryReceiver(BluetoothDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
            BluetoothDeviceAdapter.LOG.debug("Started bluetooth discovery");
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            BluetoothDeviceAdapter.LOG.debug("Finished bluetooth discovery");
            // Cancels any scan that is still reported as running, so the bond below is not tried
            // during discovery.
            if (adapter.bluetoothAdapter.isDiscovering()) adapter.bluetoothAdapter.cancelDiscovery();
            // bond with the active device if present and not yet bonded
            BluetoothDevice activeDevice = adapter.getActiveDevice();
            // This is where the bond deferred by setActiveDevice happens. Any state other than
            // bonded triggers createBond, including a bond already in progress.
            if (activeDevice != null && activeDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                BluetoothDeviceAdapter.LOG.debug("Bonding with current device after discovery finished");
                if (!activeDevice.createBond()) {
                    BluetoothDeviceAdapter.LOG.warn("createBond failed");
                }
            }
        } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothDeviceAdapter.LOG.debug("Device found : address = " + device.getAddress() + " ; name = " + device.getName());
            if (adapter.isTargetDevice(device)) {
                // The set is created here on first use; because it is a HashSet, a device found
                // again that is equal to a stored one is kept only once.
                if (adapter.discoveredDevices == null) adapter.discoveredDevices = new HashSet();
                adapter.discoveredDevices.add(device);
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the bonded and none states are logged; a change to bonding produces no output.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                BluetoothDeviceAdapter.LOG.debug("Device bonded : address = " + device.getAddress() + " ; name = " + device.getName());
            } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                BluetoothDeviceAdapter.LOG.debug("Device bonding failed : address = " + device.getAddress() + " ; name = " + device.getName());
            }
        }
    }

}
