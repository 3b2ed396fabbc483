/*
 * Thread that resets the serial device through squarellUpdater, which must be non-null here.
 */
package com.zenvolio.service.fms;

class StartupThread extends Thread {

	final FmsService manager;
	
	StartupThread(FmsService manager, String name) {
		super(name);
		this.manager = manager;
	}
	
	public void run() {
		manager.squarellUpdater.resetDevice(manager.serialDevice);
	}
}
