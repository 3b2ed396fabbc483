/*
 * Wraps the platform's default Bluetooth adapter to find, choose and bond with devices of one
 * device class. The constructor registers a DeviceDiscoveryReceiver for discovery and bond
 * broadcasts. That receiver fills discoveredDevices with matching devices and bonds the active
 * device once discovery ends. Lookups search the bonded matching devices first and then the
 * discovered ones, both filtered by isTargetDevice. The chosen device's address is kept in
 * selectedAddress and in the persistence store under one key, so it is reloaded here when the
 * adapter is next built.
 */
package com.zenvolio.service.adapter.implementations;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;

import java.util.HashSet;
import java.util.Set;

public class BluetoothDeviceAdapter
        implements BluetoothController {
    static final Logger LOG = LogManager.createLogger("adapter.implementations.AndroidBluetooth");

    private static final String KEY_BT_DEVICE = "bt_device";

    private Context context;
    private PersistenceStore store;

    /**
     * Package-visible so DeviceDiscoveryReceiver can query and cancel discovery. It is null when
     * the platform has no default adapter, which is the case isEnabled checks.
     */
    BluetoothAdapter bluetoothAdapter;
    private int targetDeviceClass;
    /**
     * When null, isTargetDevice checks only the device class.
     */
    private int[] requiredServices;
    /**
     * Created lazily and filled by DeviceDiscoveryReceiver on ACTION_FOUND. It is null until the
     * first matching device is found, and stopDiscovery empties it.
     */
    Set discoveredDevices;
    private DeviceDiscoveryReceiver receiver;
    private String selectedAddress;

    BluetoothDeviceAdapter(Context context, PersistenceStore store) {
        this.context = context;
        this.store = store;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        receiver = new DeviceDiscoveryReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registration goes through FWController rather than the passed context. The receiver
        // holds this adapter, so each broadcast it gets updates state here.
        FWController.getInstance().registerReceiver(receiver, filter);
        targetDeviceClass = 1280;
        // Restores the device chosen in an earlier run, so getActiveDevice can resolve it before
        // any new selection is made.
        selectedAddress = (String) store.get(KEY_BT_DEVICE, false);
    }

    @Override
    public boolean isEnabled() {
        // True whenever a default adapter exists; this does not check whether Bluetooth is
        // switched on.
        return (bluetoothAdapter != null);
    }

    @Override
    public boolean isDiscovering() {
        if (isEnabled()) return bluetoothAdapter.isDiscovering();
        return false;
    }

    @Override
    public void startDiscovery() {
        if (isEnabled()) {
            bluetoothAdapter.isEnabled();
        }
    }

    @Override
    public Set getBondedDevices() {
        // Starts a scan if none is running and returns the live discovered set. That set is null
        // before the first match and keeps growing as the receiver adds devices.
        if (isEnabled()) {
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
            return discoveredDevices;
        }
        return null;
    }

    @Override
    public Set getConnectedDevices() {
        if (isEnabled()) {
            // Only bonded devices that pass isTargetDevice are returned. An empty set means none
            // matched, while null means there is no adapter or no bonded set.
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            if (devices == null) return null;
            else {
                Set<BluetoothDevice> eligibleDevices = new HashSet<BluetoothDevice>();
                for (BluetoothDevice device : devices) {
                    if (isTargetDevice(device)) eligibleDevices.add(device);
                }
                return eligibleDevices;
            }
        }
        return null;
    }

    @Override
    public BluetoothDevice findDevice(String address) {
        if (address == null) return null;
        Set devices;
        // Bonded matches are searched before discovered ones, so a bonded device wins when both
        // sets hold the same address.
        devices = getConnectedDevices();
        if (devices != null) {
            for (Object o : devices) {
                BluetoothDevice device = (BluetoothDevice) o;
                if (address.equals(device.getAddress()) && isTargetDevice(device)) return device;
            }
        }
        devices = discoveredDevices;
        if (devices != null) {
            for (Object o : devices) {
                BluetoothDevice device = (BluetoothDevice) o;
                if (address.equals(device.getAddress()) && isTargetDevice(device)) return device;
            }
        }
        return null;
    }

    @Override
    public BluetoothDevice getPairedDevice(String name) {
        if (name == null) return null;
        Set devices;
        // Same two-stage search as findDevice, but matched on the device name; if several devices
        // share a name, whichever is iterated first is returned.
        devices = getConnectedDevices();
        if (devices != null) {
            for (Object o : devices) {
                BluetoothDevice device = (BluetoothDevice) o;
                if (name.equals(device.getName()) && isTargetDevice(device)) return device;
            }
        }
        devices = discoveredDevices;
        if (devices != null) {
            for (Object o : devices) {
                BluetoothDevice device = (BluetoothDevice) o;
                if (name.equals(device.getName()) && isTargetDevice(device)) return device;
            }
        }
        return null;
    }

    @Override
    public void setActiveDevice(BluetoothDevice device) {
        // Discovery is cancelled first because the bonding step below is only tried when no scan
        // is running.
        bluetoothAdapter.cancelDiscovery();
        selectedAddress = device.getAddress();
        // Persisted so the constructor can restore the choice later.
        store.replace(KEY_BT_DEVICE, selectedAddress, false);
        LOG.debug("Connecting to device : address = " + device.getAddress()
                + " ; name = " + device.getName());
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            LOG.debug("Device already bonded");
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
            LOG.debug("Device bonding");
        } else {
            // If the adapter still reports a scan after the cancel, no bond is tried here.
            // Instead, DeviceDiscoveryReceiver bonds the active device when the discovery-finished
            // broadcast arrives.
            if (!bluetoothAdapter.isDiscovering()) {
                if (!device.createBond()) {
                    LOG.warn("createBond failed !");
                }
            }
        }
    }

    @Override
    public BluetoothDevice getActiveDevice() {
        if (selectedAddress == null)
            return null;
        // Resolved again on each call, so this returns null while the stored address matches no
        // bonded or discovered target device.
        return findDevice(selectedAddress);
    }

    @Override
    public void stopDiscovery() {
        if (isEnabled()) bluetoothAdapter.cancelDiscovery();
        // Besides stopping the scan, this forgets the active device both in memory and in the
        // store, and it drops all discovered devices.
        selectedAddress = null;
        store.delete(KEY_BT_DEVICE);
        if (discoveredDevices != null) discoveredDevices.clear();
    }

    boolean isTargetDevice(BluetoothDevice device) {
        if (device == null) return false;
        BluetoothClass deviceClass = device.getBluetoothClass();
        // A device qualifies only when its device class equals targetDeviceClass exactly and, if
        // requiredServices is set, it has every listed service. The first missing service is
        // logged and rejects the device.
        if (deviceClass.getDeviceClass() == targetDeviceClass) {
            if (requiredServices != null) {
                for (int requiredService : requiredServices) {
                    if (!deviceClass.hasService(requiredService)) {
                        LOG.debug(device.getName()
                                + " : does not have service class : " + requiredService);
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
}
