/*
 * Runs the service's remote definition download off the caller's thread, logging any exception
 * that escapes so the thread ends without propagating it.
 */
package com.zenvolio.service.canbus;

class RemoteLoadThread extends Thread {

	final CanBusService canBusService;

	RemoteLoadThread(CanBusService canBusService) {
		this.canBusService = canBusService;
	}


	@Override
	public void run() {
		try {
			canBusService.loadRemoteDefinitions();
		}
		catch (Exception e) {
			CanBusService.LOG.error("Exception when loading remote can bus definitions", e);
		}
	}

}
