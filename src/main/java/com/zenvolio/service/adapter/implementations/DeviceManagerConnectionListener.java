/*
 * Keeps the Garmin device manager provider bound and, once it has been bound for apiCallDelay,
 * runs DeviceManagerInitRunnable on its own thread. After init completes and device uptime passes
 * dashCamMinUptime, it applies the dash cam enabled state once. A repeating timer drives every
 * step and rebinds whenever boundTime is -1. The bind and unbind callbacks open or re-arm an
 * optional watchdog session, start or stop the fleet 790 APN timer, and set the manager's
 * apnUpdatePending flag. initialized and initThread are written by the init thread and read here.
 */
package com.zenvolio.service.adapter.implementations;

import android.os.RemoteException;
import android.os.SystemClock;

import com.garmin.android.fleet.api.BaseProvider;
import com.garmin.android.fleet.api.DeviceManagerProvider;
import com.garmin.android.fleet.api.IConnectionListener;
import com.garmin.android.fleet.api.UnmetPreconditionException;
import com.zenvolio.service.adapter.TimedSession;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

class DeviceManagerConnectionListener implements IConnectionListener, TimerListener
{
	/**
	 * Non-null from thread start until the runnable clears it at its end.
	 */
	Thread initThread;
	boolean initialized;
	
	private ManagedTimer timer;
	private TimedSession providerHandle;
	private long boundTime;
	/**
	 * Set on the first configureDashCam call with a non-null provider, whether or not the version
	 * check passes or the calls succeed, so the dash cam step runs at most once per listener.
	 */
	private boolean dashCamConfigured;
	
	final GarminProviderManager adapter;
	
	@Override
	public void onServiceConnected(BaseProvider service)
	{
		DeviceManagerProvider deviceManagerProvider = (DeviceManagerProvider)service;
		
		onDeviceManagerBound(deviceManagerProvider);
	}

	@Override
	public void onServiceDisconnected(BaseProvider service)
	{
		DeviceManagerProvider deviceManagerProvider = (DeviceManagerProvider)service;
		
		onDeviceManagerUnbound(deviceManagerProvider);
	}
	
	DeviceManagerConnectionListener(GarminProviderManager adapter_) {
		adapter = adapter_;
		
		boundTime = -1;
		
		// A watchdogDelay of -1 means no session. Otherwise the session gets this timeout here, is
		// opened on bind and receives the timeout again on unbind.
		if(adapter.watchdogDelay != -1)	{
			providerHandle = adapter.controller.getDeviceAdapter().getSession("Garmin DeviceManagerProvider");
			providerHandle.setTimeout(adapter.watchdogDelay);
		}
		timer = new ManagedTimer(this, "DeviceManagerProviderTimer", adapter.attemptBindDelay, true);
		timer.start();

		bindDeviceManager(false);
	}
	
	public void onDeviceManagerBound(DeviceManagerProvider provider) {
		// apnUpdatePending becomes true here only if init has already run, as on a rebind; on the
		// first bind it stays false until the init thread sets it.
		GarminProviderManager.log.info("Garmin DeviceManagerProvider is bound");
		
		// Check if settings can already be applied
		adapter.apnUpdatePending = initialized;
		
		boundTime = Clock.now();
		if(providerHandle != null)
			providerHandle.open();
		
		// Apply apn settings
		if(AndroidAdapterService.onGarminFleet790Device()) {
			// Start apn settings update timer for fleet 790
			if(adapter.apnTimer == null)
				adapter.apnTimer = new ManagedTimer(adapter, "CheckDefaultAPNTimer", 600000, true);
			// The APN timer is created once with a 600000 ms (10 minute) period and reused across
			// rebinds; it is started on each fleet 790 bind and stopped on unbind.
			adapter.apnTimer.start();
			
			// Update the apn settings
			if(adapter.apnUpdatePending)
				adapter.applyApnSettings();
		}
	}

	public void onDeviceManagerUnbound(DeviceManagerProvider provider) {
		GarminProviderManager.log.info("Garmin DeviceManagerProvider is unbound");
		adapter.apnUpdatePending = false;
		boundTime = -1;
		if(providerHandle != null)
			providerHandle.setTimeout(adapter.watchdogDelay);
		if(adapter.apnTimer != null)
			adapter.apnTimer.stop();
		bindDeviceManager(true);
	}

	public void bindDeviceManager(boolean unbind) {
		GarminProviderManager.log.debug("Attempting bind of DeviceManagerProvider");
		// Bind to the device manager api
		try {
			if(unbind)
				DeviceManagerProvider.getInstance().unbindService(adapter.controller);
			DeviceManagerProvider.getInstance().bindService(adapter.controller, this);
		} catch (NoClassDefFoundError e) {
			GarminProviderManager.log.error(e.getMessage(), e);
		} catch (Exception e) {
			GarminProviderManager.log.error(e.getMessage(), e);
		}
	}

	private void startInitThread(DeviceManagerProvider managerProvider) {
		// initialized stops re-init after a finished run, and initThread stops a second thread
		// while one is still running.
		if(initialized || initThread != null)
			return;
		initThread = new Thread(new DeviceManagerInitRunnable(DeviceManagerConnectionListener.this, managerProvider), "DeviceManagerProviderInit");
		initThread.start();
	}
	
	private void configureDashCam(DeviceManagerProvider deviceManagerProvider) {
		// Don't bother if no provider
		if(deviceManagerProvider == null)
			return;
		
		// Only do this once
		dashCamConfigured = true;

		// Dash cam state is changed only on fleet 7x0 devices at version 3.8 or later; on other
		// devices the flag above still prevents a retry.
		if (AndroidAdapterService.onGarminFleet7x0DeviceWithAtLeastVersion(3.8f))
		{
			try
			{
				// Determine if currently disabled
				boolean disabled = deviceManagerProvider.isDashCamApplicationDisabled();
				GarminProviderManager.log.info("Dash cam disabled = " + disabled);
				// The goal is disabled == !dashCamEnabled. For example, dashCamEnabled true with
				// the app reported disabled (true != false) leads to
				// setDashCamApplicationDisabled(false).
				if (disabled != !adapter.dashCamEnabled)
				{
					disabled = !adapter.dashCamEnabled;
					GarminProviderManager.log.info("Set dash cam disabled = " + disabled);
					deviceManagerProvider.setDashCamApplicationDisabled(disabled);
				}
			}
			catch(RemoteException e) {
				GarminProviderManager.log.error(e.getMessage(),e);
			} catch (UnmetPreconditionException e) {
				GarminProviderManager.log.info("Dash cam is not supported");
			}
		}
	}

	@Override
	public void timerUpdate(ManagedTimer sender) {
		if(initialized || boundTime == -1)
		{
			// Once bound and initialized, the only remaining work is the one-time dash cam step,
			// which waits until SystemClock.uptimeMillis exceeds dashCamMinUptime.
			if(boundTime == -1)
				bindDeviceManager(true);
			else if (initialized && boundTime != -1 && !dashCamConfigured)
			{
				// Apply dash cam settings once uptime exceeds the configured minimum
				if(SystemClock.uptimeMillis() > adapter.dashCamMinUptime)
				 configureDashCam(DeviceManagerProvider.getInstance());
			}
		}
		else if(Clock.now() > boundTime + adapter.apiCallDelay) {
			// Reached only while bound and not yet initialized; init starts on the first tick more
			// than apiCallDelay ms after the bind.
			startInitThread(DeviceManagerProvider.getInstance());
		}
	}
}
