/*
 * Runs the service's remote fence download on its own thread, falling back to persisted fences if
 * it throws.
 */
package com.zenvolio.service.geofence;

class RemoteFenceLoader extends Thread {
	
	final GeofenceService owner;
	
	RemoteFenceLoader(GeofenceService owner) {
		super();
		this.owner=owner;
	}
	
	@Override
	public void run() {
		try {
			owner.loadRemoteFences();
		} catch (Exception x) {
			GeofenceService.LOG.error("Exception when loading remote fence data", x);
			owner.loadPersistedFences();
		}
	}

}
