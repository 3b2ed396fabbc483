/*
 * Keeps a binding to the Garmin dash cam provider alive and, once it has been bound long enough,
 * applies a content access level and per-setting visibility chosen by the manager's
 * dashCamConfigurable flag. A repeating timer drives it: while unbound it rebinds, and once
 * apiCallDelay has passed since binding it starts a DashCamInitRunnable thread that checks API
 * support and calls applyContentSettings. The dashCamSupported flag, set by that thread, stops
 * further init attempts. The bind and unbind callbacks update the manager's initialised flag.
 */
package com.zenvolio.service.adapter.implementations;

import com.garmin.android.fleet.api.BaseProvider;
import com.garmin.android.fleet.api.IConnectionListener;
import com.garmin.dashcam.DashCamProvider;
import com.garmin.dashcam.DashCamProvider.ContentAccessLevel;
import com.garmin.dashcam.DashCamProvider.DashCamSetting;
import com.garmin.dashcam.DashCamProvider.SettingAccessibleState;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

class DashCamConnectionListener implements IConnectionListener, TimerListener {

	private ManagedTimer timer;
	/**
	 * Time of the last bind from Clock.now(), or -1 while unbound; the timer uses -1 to decide to
	 * rebind.
	 */
	private long boundTime;
	final GarminProviderManager adapter;
	
	/**
	 * Written by DashCamInitRunnable on its own thread once the API reports support, and read by
	 * the timer and startInitThread.
	 */
	boolean dashCamSupported;
	
	@Override
	public void onServiceConnected(BaseProvider service)
	{
		DashCamProvider dashCamProvider = (DashCamProvider)service;
		
		onDashCamBound(dashCamProvider);
	}

	@Override
	public void onServiceDisconnected(BaseProvider service)
	{
		DashCamProvider dashCamProvider = (DashCamProvider)service;
		
		onDashCamUnbound(dashCamProvider);
	}
	
	DashCamConnectionListener(GarminProviderManager adapter_) {
		adapter = adapter_;
		boundTime = -1;
		
		// The timer starts before the first bind, so a bind that fails or never connects is
		// retried on a later tick while boundTime stays -1.
		timer = new ManagedTimer(this, "DashCamProviderTimer", adapter.attemptBindDelay, true);
		timer.start();

		bindDashCam(false);
	}
	
	public void onDashCamBound(DashCamProvider provider) {
		GarminProviderManager.log.info("Garmin DashCamProvider is bound");
		// On a rebind after support was confirmed, this marks the manager initialised at once. On
		// the first bind dashCamSupported is still false, so initialised stays false until the
		// init thread ends.
		adapter.initialised = dashCamSupported;
		boundTime = Clock.now();
	}

	public void onDashCamUnbound(DashCamProvider provider) {
		GarminProviderManager.log.info("Garmin DashCamProvider is unbound");
		adapter.initialised = false;
		boundTime = -1;
		// Passing true unbinds the old connection before binding again.
		bindDashCam(true);
	}

	public void bindDashCam(boolean unbind) {
		GarminProviderManager.log.debug("Attempting bind of DashCamProvider");
		// Bind to the dash cam api
		try {
			if(unbind)
				DashCamProvider.getInstance().unbindService(adapter.controller);
			DashCamProvider.getInstance().bindService(adapter.controller, this);
		} catch (NoClassDefFoundError e) {
			GarminProviderManager.log.error(e.getMessage(), e);
		} catch (Exception e) {
			GarminProviderManager.log.error(e.getMessage(), e);
		}
	}

	private void startInitThread(DashCamProvider managerProvider) {
		if(dashCamSupported)
			return;
		new Thread(new DashCamInitRunnable(DashCamConnectionListener.this, managerProvider), "DashCamProviderInit").start();
	}

	@Override
	public void timerUpdate(ManagedTimer sender) {
		// Unbound (boundTime -1) leads to a rebind, and bound and supported leads to nothing.
		// Bound and unsupported starts init after apiCallDelay: for example, bound at 10000 with
		// apiCallDelay 5000, ticks up to 15000 do nothing and the first later tick starts the
		// thread.
		if(dashCamSupported || boundTime == -1) {
			if(boundTime == -1)
				bindDashCam(true);
		}
		else if(Clock.now() > boundTime + adapter.apiCallDelay) {
			startInitThread(DashCamProvider.getInstance());
		}
	}
	
	final void applyContentSettings(DashCamProvider dashCamProvider) {
		
		// Set the content access level
		ContentAccessLevel newContentAccessLevel;
		SettingAccessibleState newAccessibleState;
		// dashCamConfigurable selects FULL content with NORMAL settings; otherwise the content is
		// RESTRICTED and the settings are HIDDEN.
		if(adapter.dashCamConfigurable) {
			newContentAccessLevel = ContentAccessLevel.FULL;
			newAccessibleState = SettingAccessibleState.NORMAL;
		}
		else {
			newContentAccessLevel = ContentAccessLevel.RESTRICTED;
			newAccessibleState = SettingAccessibleState.HIDDEN;
		}

		if(dashCamProvider.getContentAccessLevel() != newContentAccessLevel) {
			dashCamProvider.setContentAccessLevel(newContentAccessLevel);
			GarminProviderManager.log.debug("Updated dash cam content access level to " + newContentAccessLevel);
		}
			
		// The thread pauses 1.2 s after the access-level step and after each setting, and ignores
		// interruption. One pass therefore takes at least 1.2 s times the number of settings plus
		// one.
		try {
			Thread.sleep(1200);
		}
		catch(InterruptedException e)
		{
			
		}
		// Each setting is read first and written only when it differs, so a repeated pass changes
		// nothing already in the target state.
		for(DashCamSetting setting : DashCamSetting.values()) {
			if(dashCamProvider.getSettingAccessibleState(setting) != newAccessibleState) {
				dashCamProvider.setSettingAccessibleState(setting, newAccessibleState);
				GarminProviderManager.log.debug("Updated dash cam setting accessibility for " + setting + " to " + newAccessibleState);
			}
			try {
				Thread.sleep(1200);
			}
			catch(InterruptedException e) {
			
			}
		}
	}
}
