/*
 * Stand-in for CameraX (androidx.camera:camera-core): the metadata of a camera image.
 */
package androidx.camera.core;

public interface ImageInfo {
    /** Clockwise rotation that makes the image upright. */
    int getRotationDegrees();

    long getTimestamp();
}
