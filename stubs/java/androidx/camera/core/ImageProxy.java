/*
 * Stand-in for CameraX (androidx.camera:camera-core), which the package registries here do not
 * serve, and for the camera device behind it: one camera image handed to an analyzer.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    /** android.graphics.ImageFormat.YUV_420_888. */
    int getFormat();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }
}
