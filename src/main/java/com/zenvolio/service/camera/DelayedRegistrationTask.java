/*
 * Subscribes CameraService to events 0 and 1 and to CAN updates after a two-second pause, run on
 * its own thread from start.
 */
package com.zenvolio.service.camera;

class DelayedRegistrationTask implements Runnable {
	final CameraService cameraService;

	DelayedRegistrationTask(CameraService cameraService) {
		this.cameraService = cameraService;
	}

	public void run() {

        try {
            // An interrupt only cuts the wait short; registration still happens.
            Thread.sleep(2000);
        } catch (InterruptedException e) { }

        cameraService.eventService.addObserver(cameraService, new int[]{0, 1});

        cameraService.canBusService.addListener(cameraService, 8589934616L);
    }
}
