/*
 * Drives the GATT session of the connected tyre device for TyreSafetyService. On connect it starts
 * service discovery, and on disconnect it closes the session, clears the cached data and scans
 * again. Discovery looks for the read characteristic under SERVICE_UUID, enables its notifications
 * and writes its descriptors; each completed descriptor write triggers a first read. Reads and
 * change notifications both become TyreSafetyData handed to dispatchData. The write characteristic
 * is stored on the service for sendCommand, and the callback also writes the service's
 * connectionState.
 */
package com.zenvolio.service.tyresafety;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.List;

class TyreSafetyGattCallback extends BluetoothGattCallback {
	
	final TyreSafetyService service;
	
	TyreSafetyGattCallback(TyreSafetyService service) {
		this.service = service;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// status: GATT_SUCCESS (0) / GATT_FAILURE (257) / INTERNAL_ERROR...
		// newState: STATE_CONNECTED (2) / STATE_DISCONNECTED (0) / STATE_CONNECTING (1)
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// Raw values match the service's STATE_CONNECTED and STATE_DISCONNECTED constants.
			service.connectionState = 2;
			TyreSafetyService.LOG.debug("Connected to GATT server, discovering services ..");
			service.gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        	service.connectionState = 0;
        	TyreSafetyService.LOG.debug("Disconnected from GATT server.");
        	// Closes first, then clears cached data so the alert resets, then scans so the device
        	// is reconnected when it next advertises.
        	gatt.close();
        	service.notifyDataCleared();
        	service.startScan();
        } // else CONNECTING
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			List<BluetoothGattService> services = service.gatt.getServices();
			// A null service list ends handling with no characteristic found.
			if (services == null) return;
			for (BluetoothGattService gattService : services) {
            	List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            	if (characteristics == null) continue;
            	for (BluetoothGattCharacteristic characteristic : characteristics) {
            		// allocate read characteristic
                	if (characteristic.getUuid().equals(service.READ_CHARACTERISTIC_UUID) && 
                			characteristic.getService().getUuid().equals(service.SERVICE_UUID)) {
                		TyreSafetyService.LOG.debug("Found read characteristic : " + service.READ_CHARACTERISTIC_UUID);
						// The initial read, issued once the descriptor write completes, delivers the
						// current value through onCharacteristicRead. setCharacteristicNotification
						// only enables local delivery, and the descriptor write turns notifications
						// on at the device.
                		service.gatt.setCharacteristicNotification(characteristic, true);
	                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
	                    // Without descriptors no onDescriptorWrite will arrive, so the read is
	                    // issued directly.
	                    if (descriptors == null || descriptors.isEmpty()) {
	                    	service.gatt.readCharacteristic(characteristic);
	                    } else {
	                    	for (BluetoothGattDescriptor descriptor : descriptors) {
	                    		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	                    		service.gatt.writeDescriptor(descriptor);
	                    	}
	                    }
                	}
                	
                	// allocate write characteristic
                	if (characteristic.getUuid().equals(service.WRITE_CHARACTERISTIC_UUID) && 
                			characteristic.getService().getUuid().equals(service.SERVICE_UUID)) {
                		TyreSafetyService.LOG.debug("Found write characteristic : " + service.WRITE_CHARACTERISTIC_UUID);
                		// sendCommand writes through this once it is set; before discovery reaches
                		// it, BLE commands return false.
                		service.writeCharacteristic = characteristic;
                	}
            	}
            }
        } else {
        	TyreSafetyService.LOG.debug("onServicesDiscovered received: " + status);
        }
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
		// Only descriptor writes on the read characteristic trigger the initial read; the write
		// status is not checked.
		if (characteristic != null && characteristic.getUuid().equals(service.READ_CHARACTERISTIC_UUID)) {
			gatt.readCharacteristic(characteristic);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Failed reads are dropped, while change notifications below carry no status and always
		// pass through.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			handleCharacteristic(characteristic);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		handleCharacteristic(characteristic);
	}

	/**
	 * Passes the value of the read characteristic on to the service.
	 */
	private void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic != null) {
			final byte[] value = characteristic.getValue();
			// The value is not validated here; the alert's isValidPacket check decides whether it
			// counts.
			TyreSafetyData data = new TyreSafetyData(value);
			service.dispatchData(data);
		}
	}
	
}
