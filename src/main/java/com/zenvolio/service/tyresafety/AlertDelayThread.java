package com.zenvolio.service.tyresafety;

/**
 * Waits 2000 ms on its own thread, then rechecks. An interrupt shortens the wait but the recheck
 * still runs.
 */
class AlertDelayThread extends Thread {

	final TyreSafetyAlert alert;
	
	AlertDelayThread(TyreSafetyAlert alert) {
		this.alert = alert;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) { // ignore
			// alert should be used even if we've been interrupted anyway
		}
		alert.recheckAlert();
	}

}
