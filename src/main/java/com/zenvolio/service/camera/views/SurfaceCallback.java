/*
 * Ties one camera's stream to one preview surface. The stream starts when the surface is created
 * and stops when it is destroyed, and CameraOverview also calls start and stop on overlay changes.
 */
package com.zenvolio.service.camera.views;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final CameraOverview overview;
    private int camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Makes start and stop act only on a state change. A surface event followed by a matching
     * overlay event sends a single command to the camera controls.
     */
    private boolean streaming;

    SurfaceCallback(final CameraOverview overview, int cameraNum, SurfaceHolder holder) {
        this.overview = overview;
        this.camera = cameraNum;
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startStreaming();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopStreaming();
    }

    final void startStreaming() {
        if (!streaming) {
            streaming = true;
            overview.cameraService.getCameraControls().startStreaming(camera, surfaceHolder.getSurface());
        }
    }

    final void stopStreaming() {
        if (streaming) {
            streaming = false;
            overview.cameraService.getCameraControls().stopStreaming(camera, surfaceHolder.getSurface());
        }
    }
}
