/*
 * Performs the one-time device manager setup on the listener's init thread. It locks the Wi-Fi,
 * Bluetooth, sync and GPS settings, then applies version-gated options such as sleep in dock and
 * master volume, may create the dash cam listener, and applies APN settings on fleet 790 devices.
 * A RemoteException skips the remaining steps. The closing lines still mark APN updates pending,
 * set the listener initialized and clear its thread reference.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.garmin.android.fleet.api.DeviceManagerProvider;
import com.garmin.android.fleet.api.DeviceManagerProvider.SettingLock;
import com.garmin.android.fleet.api.UnmetPreconditionException;

class DeviceManagerInitRunnable implements Runnable {
	final DeviceManagerConnectionListener owner;
	final DeviceManagerProvider provider;
	
	DeviceManagerInitRunnable(DeviceManagerConnectionListener managerConnectionListener, DeviceManagerProvider service) {
		owner = managerConnectionListener;
		provider = service;
	}
	
	public void run() {
		// Do querying of API here
		GarminProviderManager.log.info("Garmin DeviceManagerProvider initialization");
		
		try
		{
			// Lock connectivity settings
			provider.setSettingLocked(SettingLock.WIFI, true);
			provider.setSettingLocked(SettingLock.BLUETOOTH, true);
			provider.setSettingLocked(SettingLock.SYNC, true);
			
			
			// Lock location setting
			provider.setSettingLocked(SettingLock.GPS, true);
			
			if(AndroidAdapterService.onGarminDeviceWithAtLeastVersion(4.0f)) {
				// Enable sleep while device is docked
				provider.setSleepInDockEnabled(true);
			}
			
			// Apply volume
			if(AndroidAdapterService.onGarminDeviceWithAtLeastVersion(4.38f)) {
				// The preference is a string with default "6". A value of -1 unmutes and sets 6
				// unlocked; 0 mutes and locks at 0; 1 to 10 sets and locks that level; any other
				// number changes nothing.
				int volume = Integer.parseInt(owner.adapter.controller.getApplicationContext().getSharedPreferences("adapter", Context.MODE_PRIVATE).getString("paramGarminMasterVolumeLock", "6"));
				if(volume == -1) {
					// Allow setting volume
					provider.setMasterMute(false);
					provider.setMasterVolume(6,false);
				}
				else if(volume == 0) {
					// Mute
					provider.setMasterMute(true);
					provider.setMasterVolume(0, true);
				}
				else if(volume > 0 && volume <= 10) {
					// Set volume and lock it
					provider.setMasterMute(false);
					provider.setMasterVolume(volume, true);
				}
			}

			// Manage the dash cam settings connection
			if(AndroidAdapterService.onGarminFleet7x0DeviceWithAtLeastVersion(3.8f)) {
				try
				{
					// Check for 770
					if(!"fleet770".equals(Build.MODEL)) {
						if(owner.adapter.dashCamEnabled && !provider.isDashCamApplicationDisabled() && owner.adapter.settings == null) {
							// Bind to the dash cam settings API
							owner.adapter.settings = new DashCamConnectionListener(owner.adapter);
						}
					}
				} catch (UnmetPreconditionException e) {
					GarminProviderManager.log.info("Dash cam is not supported");
				}
			}
	
			
			if(AndroidAdapterService.onGarminFleet790Device())
				owner.adapter.applyApnSettings();
		}
		catch(RemoteException e) {
			GarminProviderManager.log.error(e.getMessage(),e);
		}
		
		owner.adapter.apnUpdatePending = true;

		// initialized is written before initThread is cleared, so a startInitThread call in
		// between still finds one of its two guards set.
		owner.initialized = true;
		owner.initThread = null;
		
	}
}
