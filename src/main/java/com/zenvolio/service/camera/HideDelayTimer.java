/*
 * ManagedTimer that carries the camera it hides, so CameraService.timerUpdate knows which camera
 * to remove when the delay ends.
 */
package com.zenvolio.service.camera;

import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

class HideDelayTimer extends ManagedTimer {
	final CameraService cameraService;

	private Camera camera;

	public HideDelayTimer(CameraService cameraService, TimerListener listener, String id, long delay, Camera camera) {
        super(listener, id, delay);

		this.cameraService = cameraService;
		this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}
}
