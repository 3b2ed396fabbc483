/*
 * Shutdown thread: resets the serial device through squarellUpdater if present, then deactivates
 * fmsDevice and stops the communicator and any data publisher, in that order.
 */
package com.zenvolio.service.fms;

class ShutdownThread extends Thread {

	final FmsService manager;
	
	ShutdownThread(FmsService manager, String name) {
		super(name);
		this.manager = manager;
	}
	
	public void run() {
        if (manager.squarellUpdater != null) {
            manager.squarellUpdater.resetDevice(manager.serialDevice);
        }
        
        manager.fmsDevice.setActive(false);
        manager.communicator.stop();
        if (manager.dataPublisher != null)
        	manager.dataPublisher.stop();
	}
}
