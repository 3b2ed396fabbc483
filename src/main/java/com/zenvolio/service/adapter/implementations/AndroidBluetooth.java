/*
 * Wraps the Android Bluetooth adapter to discover, filter and bond with devices of one device
 * class, and keeps the chosen device's address across restarts through the persistence store. The
 * constructor registers a broadcast receiver for discovery and bond events. Compatible devices
 * found during discovery collect in visibleDevices, and when discovery finishes the receiver bonds
 * the active device if it is not bonded yet. setActiveDevice records and persists the address,
 * stopDiscovery forgets it, and getActiveDevice resolves it by searching bonded devices first,
 * then discovered ones.
 */
package com.zenvolio.service.adapter.implementations;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;

import java.util.HashSet;
import java.util.Set;

public class AndroidBluetooth implements BluetoothController {
	/**
	 * A device counts as compatible only when its device class equals this value exactly; it is
	 * set in the constructor.
	 */
	private int deviceClass;
	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Stays null until the first compatible ACTION_FOUND broadcast arrives; stopDiscovery empties
	 * it but never sets it back to null.
	 */
	private Set<BluetoothDevice> visibleDevices;
	private BluetoothBroadcastReceiver discoveryReceiver;
	/**
	 * Address chosen through setActiveDevice and persisted under PERSIST_CONNECTED_DEVICE; null
	 * means no device is chosen.
	 */
	private String connectedDeviceAddress;

	private PersistenceStore persistencyService;
	private static final Logger LOGGER = LogManager.createLogger("adapter.implementations.AndroidBluetooth");
	private static final String PERSIST_CONNECTED_DEVICE = "bt_device";

	/**
	 * Handles the four actions added to the filter in the constructor; every other broadcast is
	 * ignored.
	 */
	class BluetoothBroadcastReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
				LOGGER.debug("Started bluetooth discovery");
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				LOGGER.debug("Finished bluetooth discovery");
				// Discovery is cancelled before any bonding, matching setActiveDevice, which never
				// calls createBond while the adapter is discovering.
				if(bluetoothAdapter.isDiscovering())
					bluetoothAdapter.cancelDiscovery();

				// Bonding happens here when setActiveDevice ran during discovery; getActiveDevice
				// returns null if the stored address matches no compatible device, and then
				// nothing is bonded.
				BluetoothDevice device = getActiveDevice();
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					LOGGER.debug("Bonding with current device after discovery finished");
					if (!device.createBond()) {
						LOGGER.warn("createBond failed");
					}
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				LOGGER.debug("Device found : " + "address = " + device.getAddress() + " ; name = " + device.getName());

				// Only compatible devices are stored, so lookups over visibleDevices see nothing
				// else.
				if(isCompatibleBluetoothDevice(device)) {
					// Created lazily; BluetoothDevice equality is by address, so repeated
					// ACTION_FOUND broadcasts for one device keep a single entry.
					if (visibleDevices == null)
						visibleDevices = new HashSet<BluetoothDevice>();

					visibleDevices.add(device);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					LOGGER.debug("Device bonded : " + "address = " + device.getAddress() + " ; name = " + device.getName());
				} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					LOGGER.debug("Device bonding failed : " + "address = " + device.getAddress() + " ; name = " + device.getName());
				}
			}
		}
	}

	/**
	 * The receiver is registered through FWController rather than the given context, and the last
	 * active address is restored so getActiveDevice works after a restart.
	 */
	AndroidBluetooth(Context context, PersistenceStore persistencyService) {
		this.context = context;
		this.persistencyService = persistencyService;

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		discoveryReceiver = new BluetoothBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		FWController.getInstance().registerReceiver(discoveryReceiver, intentFilter);

		deviceClass = 1280;
		connectedDeviceAddress = (String) this.persistencyService.get(PERSIST_CONNECTED_DEVICE, false);
	}

	private int[] serviceClasses;

	private boolean isCompatibleBluetoothDevice(BluetoothDevice device) {
		if (device == null)
			return false;

		BluetoothClass deviceBluetoothClass = device.getBluetoothClass();

		if (deviceBluetoothClass.getDeviceClass() == deviceClass) {
			if(serviceClasses == null)
				return true;
			else {
				for(int serviceClass: serviceClasses) {
					if(!deviceBluetoothClass.hasService(serviceClass)) {
						LOGGER.debug(device.getName() + " : does not have service class : " + serviceClass);
						return false;
					}
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public void setActiveDevice(BluetoothDevice device) {
		// cancelDiscovery is asynchronous, so isDiscovering can still be true below; bonding then
		// waits for the ACTION_DISCOVERY_FINISHED broadcast instead.
		bluetoothAdapter.cancelDiscovery();

		connectedDeviceAddress = device.getAddress();
		persistencyService.put(PERSIST_CONNECTED_DEVICE, connectedDeviceAddress, false);

		LOGGER.debug("Connecting to device : address = " + device.getAddress() + " ; name = " + device.getName());

		// Bonded and bonding devices need no createBond call; the outcome shows up later in the
		// ACTION_BOND_STATE_CHANGED log.
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			LOGGER.debug("Device already bonded");
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
			LOGGER.debug("Device bonding");
		} else if (!bluetoothAdapter.isDiscovering()) {
			if(!device.createBond()) {
				LOGGER.warn("createBond failed !");
			}
		}
	}

	@Override
	public void stopDiscovery() {
		if (isEnabled() && bluetoothAdapter.isDiscovering())
			bluetoothAdapter.cancelDiscovery();
		// Stopping discovery also forgets the active device, both in memory and in the store, and
		// empties the discovered set.
		connectedDeviceAddress = null;
		persistencyService.delete(PERSIST_CONNECTED_DEVICE);
		if(visibleDevices != null)
			visibleDevices.clear();
	}

	@Override
	public void startDiscovery() {
		if (isEnabled()) {
			if (!bluetoothAdapter.isEnabled()) {
			}
		}
	}

	@Override
	public BluetoothDevice getActiveDevice() {
		if(connectedDeviceAddress == null)
			return null;

		return findDevice(connectedDeviceAddress);
	}

	@Override
	public BluetoothDevice findDevice(String address) {
		if (address == null)
			return null;

		// Bonded devices win: if address "A" is both bonded and discovered, the device from the
		// bonded set is returned.
		Set<BluetoothDevice> pairedBluetoothDevices = getConnectedDevices();
		if (pairedBluetoothDevices != null) {
			for (BluetoothDevice device : pairedBluetoothDevices) {
				if (address.equals(device.getAddress()) && isCompatibleBluetoothDevice(device)) {
					return device;
				}
			}
		}

		if (visibleDevices != null) {
			for (BluetoothDevice device : visibleDevices) {
				if (address.equals(device.getAddress()) && isCompatibleBluetoothDevice(device)) {
					return device;
				}
			}
		}

		return null;
	}

	@Override
	public BluetoothDevice getPairedDevice(String name) {
		if (name == null)
			return null;

		Set<BluetoothDevice> pairedBluetoothDevices = getConnectedDevices();
		if (pairedBluetoothDevices != null) {
			for (BluetoothDevice device : pairedBluetoothDevices) {
				if (name.equals(device.getName()) && isCompatibleBluetoothDevice(device)) {
					return device;
				}
			}
		}

		if (visibleDevices != null) {
			for (BluetoothDevice device : visibleDevices) {
				if (name.equals(device.getName()) && isCompatibleBluetoothDevice(device)) {
					return device;
				}
			}
		}

		return null;
	}

	@Override
	public Set<BluetoothDevice> getConnectedDevices() {
		if (isEnabled()) {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			if (pairedDevices == null)
				return null;

			Set<BluetoothDevice> compatibleDevices = new HashSet<BluetoothDevice>();
			for (BluetoothDevice device : pairedDevices) {
				if (isCompatibleBluetoothDevice(device))
					compatibleDevices.add(device);
			}

			return compatibleDevices;
		}
		return null;
	}

	@Override
	public Set<BluetoothDevice> getBondedDevices() {
		if (isEnabled()) {
			if (!bluetoothAdapter.isDiscovering())
				bluetoothAdapter.startDiscovery();

			return visibleDevices;
		}
		return null;
	}

	@Override
	public boolean isDiscovering() {
		if (isEnabled())
			return bluetoothAdapter.isDiscovering();
		return false;
	}

	@Override
	public boolean isEnabled() {
		return bluetoothAdapter != null;
	}
}
