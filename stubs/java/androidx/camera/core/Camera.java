/*
 * Stand-in for CameraX (androidx.camera:camera-core): an opened camera.
 */
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
