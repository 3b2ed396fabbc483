/*
 * Keeps the Garmin navigation provider bound and, once it has been bound for apiCallDelay, starts
 * a GarminNavigationInitializer thread. A repeating timer drives this and rebinds whenever
 * boundTime is -1. The bind and unbind callbacks set the manager's bound flag and open or re-arm
 * an optional watchdog session. deleteTrafficLogs removes two live traffic log files from the
 * Garmin folder of external storage.
 */
package com.zenvolio.service.adapter.implementations;

import android.os.Environment;

import com.garmin.android.fleet.api.BaseProvider;
import com.garmin.android.fleet.api.IConnectionListener;
import com.garmin.android.fleet.api.NavigationProvider;
import com.zenvolio.service.adapter.TimedSession;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.io.File;

class NavigationConnectionListener implements IConnectionListener, TimerListener {

	private ManagedTimer timer;
	private TimedSession providerHandle;
	/**
	 * Time of the last bind from Clock.now(), or -1 while unbound; the timer rebinds on -1.
	 */
	private long boundTime;
	private Thread initThread;
	
	final GarminProviderManager adapter;
	
	/**
	 * Read on bind to set the manager's bound flag, and by the timer and startInitThread to stop
	 * further init.
	 */
	boolean initialized;
	
	public void onServiceConnected(BaseProvider provider) {
		NavigationProvider navProvider = (NavigationProvider) provider;
		onNavigationBound(navProvider);
	}

	public void onServiceDisconnected(BaseProvider provider) {
		NavigationProvider navProvider = (NavigationProvider) provider;
		onNavigationUnbound(navProvider);
	}
	
	NavigationConnectionListener(GarminProviderManager adapter_) {
		adapter = adapter_;
		
		boundTime = -1;
		
		// A watchdogDelay of -1 means no session. Otherwise the session gets this timeout here, is
		// opened on bind and receives the timeout again on unbind.
		if(adapter.watchdogDelay != -1)	{
			providerHandle = adapter.controller.getDeviceAdapter().getSession("Garmin NavigationProvider");
			providerHandle.setTimeout(adapter.watchdogDelay);
		}
		timer = new ManagedTimer(this, "NavigationProviderTimer", adapter.attemptBindDelay, true);
		timer.start();

		bindNavigation(false);
	}
	
	public void onNavigationBound(NavigationProvider provider) {
		GarminProviderManager.log.info("Garmin NavigationProvider is bound");
		// bound becomes true on bind only if init has already completed, as on a rebind; on a
		// first bind it stays false.
		adapter.bound = initialized;
		boundTime = Clock.now();
		if(providerHandle != null)
			providerHandle.open();
	}

	public void onNavigationUnbound(NavigationProvider provider) {
		GarminProviderManager.log.info("Garmin NavigationProvider is unbound");
		adapter.bound = false;
		boundTime = -1;
		if(providerHandle != null)
			providerHandle.setTimeout(adapter.watchdogDelay);
		bindNavigation(true);
	}

	public void bindNavigation(boolean unbind) {
		GarminProviderManager.log.debug("Attempting bind of NavigationProvider");
		// Bind to the navigation api
		try {
			if(unbind)
				NavigationProvider.getInstance().unbindService(adapter.controller);
			NavigationProvider.getInstance().bindService(adapter.controller, this);
		} catch (NoClassDefFoundError e) {
			GarminProviderManager.log.error(e.getMessage(), e);
		} catch (Exception e) {
			GarminProviderManager.log.error(e.getMessage(), e);
		}
	}

	private void startInitThread(NavigationProvider service) {
		// A running initThread blocks a second init from starting.
		if(initialized || (initThread != null && initThread.isAlive()))
			return;
		initThread = new Thread(new GarminNavigationInitializer(NavigationConnectionListener.this, service), "NavigationProviderInit");
		initThread.start();
	}
	
	final void deleteTrafficLogs() {
		// Missing files are skipped, and a failed delete is logged as a warning rather than
		// thrown.
		File[] logFiles = new File[] { new File(Environment.getExternalStorageDirectory(),"Garmin/transaction_request_log.bin"),
  			 						   new File(Environment.getExternalStorageDirectory(),"Garmin/transaction_response_log.bin")};
		for (File logFile : logFiles)
		{
			if(logFile.exists())
			{
				GarminProviderManager.log.debug("Deleting Garmin live traffic log file : " + logFile.getName());
				if(!logFile.delete())
					GarminProviderManager.log.warn("Unable to delete Garmin live traffic log file : " + logFile.getName());
			}
		}
	}

	@Override
	public void timerUpdate(ManagedTimer sender) {
		// Unbound leads to a rebind, and bound and initialized leads to nothing. Bound but not
		// initialized starts init once apiCallDelay has passed: bound at 20000 with apiCallDelay
		// 3000 starts on the first tick after 23000.
		if(initialized || boundTime == -1) {
			if(boundTime == -1)
				bindNavigation(true);
		}
		else if(Clock.now() > boundTime + adapter.apiCallDelay) {
			startInitThread(NavigationProvider.getInstance());
		}
	}
}
