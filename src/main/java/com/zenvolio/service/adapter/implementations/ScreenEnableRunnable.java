/*
 * Turns the Garmin screen on through the device manager provider when run. A RemoteException is
 * logged, and the completion message is logged either way.
 */
package com.zenvolio.service.adapter.implementations;

import android.os.RemoteException;

import com.garmin.android.fleet.api.DeviceManagerProvider;

class ScreenEnableRunnable implements Runnable {
	final GarminProviderManager adapter;

	ScreenEnableRunnable(GarminProviderManager adapter_) {
		adapter = adapter_;
	}

	public void run() {
		GarminProviderManager.log.debug("Enabling garmin screen");
		try {
			DeviceManagerProvider.getInstance().enableScreen();
		} catch (RemoteException e) {
			GarminProviderManager.log.error(e.getMessage(), e);
		}
		GarminProviderManager.log.debug("Enabled garmin screen");
	}
}
