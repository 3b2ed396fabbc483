/*
 * Stand-in for CameraX (androidx.camera:camera-core): what an opened camera can do.
 */
package androidx.camera.core;

public interface CameraInfo {
    boolean hasFlashUnit();

    boolean isTorchOn();

    float getZoomRatio();

    float getMinZoomRatio();

    float getMaxZoomRatio();
}
