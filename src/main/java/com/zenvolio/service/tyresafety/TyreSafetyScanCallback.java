/*
 * Matches scanned devices against the configured MAC address; on a match it stops scanning and
 * opens a GATT connection to that device.
 */
package com.zenvolio.service.tyresafety;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** Scan for the BLE device. */
class TyreSafetyScanCallback implements BluetoothAdapter.LeScanCallback {

	final TyreSafetyService service;
	
	TyreSafetyScanCallback(TyreSafetyService service) {
		this.service = service;
	}
	
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (service.macAddress.equals(device.getAddress())) {
			service.stopScan();
			service.connect(device);
		}
	}
	
}
