/*
 * Stand-in for CameraX (androidx.camera:camera-core): the settings of an opened camera.
 */
package androidx.camera.core;

public interface CameraControl {
    void enableTorch(boolean torch);

    /** Sets the zoom ratio, kept within the camera's range (see CameraInfo). */
    void setZoomRatio(float ratio);
}
