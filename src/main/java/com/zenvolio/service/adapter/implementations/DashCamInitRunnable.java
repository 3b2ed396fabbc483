/*
 * Runs on its own thread. It asks the dash cam provider whether its API is supported and, if so,
 * marks the listener supported and applies the content settings. The manager's initialised flag is
 * set true at the end, also when the API is unsupported or the call throws a RemoteException.
 */
package com.zenvolio.service.adapter.implementations;

import android.os.RemoteException;

import com.garmin.dashcam.DashCamProvider;

class DashCamInitRunnable implements Runnable {
	final DashCamProvider provider;
	final DashCamConnectionListener listener;
	
	DashCamInitRunnable(DashCamConnectionListener listener_, DashCamProvider provider_) {
		listener = listener_;
		provider = provider_;
	}
	
	public void run() {
		// Do querying of API here
		GarminProviderManager.log.info("Garmin DashCamProvider initialization");
		
		try
		{
			if (provider.isApiSupported(listener.adapter.controller))
			{
				listener.dashCamSupported = true;
				GarminProviderManager.log.debug("DashCam API is supported");
				// Apply configured content access level
				listener.applyContentSettings(provider);
			}
		}
		catch (RemoteException e)
		{
			GarminProviderManager.log.error(e.getMessage(),e);
		}
		listener.adapter.initialised = true;
	}
}
