/*
 * Performs logout: it brings up the LogoutBusy activity and waits five seconds. Then, depending on
 * the owner's flags, it disconnects Wi-Fi and stops Bluetooth discovery before exiting the
 * application.
 */
package com.zenvolio.service.authentication;

import android.content.Intent;

import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.WifiController;
import com.zenvolio.service.authentication.views.LogoutBusy;

class LogoutRunnable implements Runnable {
	final AuthenticationService owner;

	LogoutRunnable(AuthenticationService owner) {
		this.owner = owner;
	}

	@SuppressWarnings("synthetic-access")
	public void run() {
		Intent intent = new Intent(owner.context, LogoutBusy.class);
		// NEW_TASK lets the start succeed from a context that is not an Activity. CLEAR_TOP
		// removes activities above an existing LogoutBusy instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		owner.context.startActivity(intent);

		try {
			// An interrupted wait still carries on with the shutdown steps below.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			// ignore
		}

		if (owner.wifiConnectionManagement) {
			// WIFI
			WifiController wifiAdapter = owner.adapterManager.getWifi();
			if (wifiAdapter != null) {
				wifiAdapter.disconnectNetwork(wifiAdapter.getNetworkCount());
				wifiAdapter.isConnected();
			} 
		}

		if (owner.bluetoothConnectionManagement) {
			// BLUETOOTH
			BluetoothController bluetoothAdapter = owner.adapterManager.getBluetooth();
			if (bluetoothAdapter != null) {
				bluetoothAdapter.stopDiscovery();
			} 
		}

		owner.exitApplication();
	}
}
