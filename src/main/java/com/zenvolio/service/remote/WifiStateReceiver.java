package com.zenvolio.service.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.zenvolio.service.FWController;

/**
 * Waits, after RemoteService switched Wi-Fi on, for Wi-Fi to be enabled; then starts Wi-Fi Direct
 * once and unregisters itself.
 */
class WifiStateReceiver extends BroadcastReceiver
{
	final RemoteService service;

	private boolean started;

	WifiStateReceiver(RemoteService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (started || wifiManager == null || !wifiManager.isWifiEnabled())
		{
			return;
		}
		started = true;
		RemoteService.LOG.debug("WiFi enabled");
		FWController.getInstance().unregisterReceiver(this);
		service.startWifiDirect();
	}
}
