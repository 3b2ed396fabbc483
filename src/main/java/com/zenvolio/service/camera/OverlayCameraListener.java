/*
 * Callbacks through which CameraService sends a copy of the shown Camera list with its ranking
 * flag, or reports clearing.
 */
package com.zenvolio.service.camera;

import java.util.List;

public interface OverlayCameraListener {

	public abstract void overlayCamerasChanged(List cameraNums, boolean orderByRank);
	public abstract void clearedOverlayCameras();

}
