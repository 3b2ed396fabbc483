/*
 * Stand-in for CameraX (androidx.camera:camera-core) and for the camera device behind it: a
 * camera bound to a lifecycle. While the lifecycle is at least STARTED it delivers a preview image
 * to each bound ImageAnalysis, FRAMES_PER_SECOND times a second. The device has no sensor here:
 * every image is a uniform mid-grey 640x480 YUV_420_888 frame, rotated 90 degrees (a back camera
 * held upright), so the SDK's frame handlers run on real frames that show nothing.
 */
package androidx.camera.core;

import android.graphics.ImageFormat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BoundCamera implements Camera, CameraControl, CameraInfo {

    public static final int FRAMES_PER_SECOND = 15;
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 8f;

    private final LifecycleOwner owner;
    private final CameraSelector selector;
    private final List<UseCase> useCases;
    private final ScheduledExecutorService device = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "camera-device");
        t.setDaemon(true);
        return t;
    });
    private final ScheduledFuture<?> frames;
    private volatile boolean torch;
    private volatile float zoom = MIN_ZOOM;
    private long frameCount;

    public BoundCamera(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        this.owner = owner;
        this.selector = selector;
        this.useCases = new ArrayList<>(Arrays.asList(useCases));
        long period = 1000L / FRAMES_PER_SECOND;
        frames = device.scheduleAtFixedRate(this::captureFrame, period, period, TimeUnit.MILLISECONDS);
    }

    /** Stops the device (unbinding). */
    public void close() {
        frames.cancel(false);
        device.shutdown();
    }

    public boolean isBoundTo(UseCase useCase) {
        return useCases.contains(useCase);
    }

    private void captureFrame() {
        if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        long timestamp = System.nanoTime();
        frameCount++;
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                ((ImageAnalysis) useCase).deliver(new GreyImage(timestamp, selector.getLensFacing() == CameraSelector.LENS_FACING_BACK ? 90 : 270));
            }
        }
    }

    @Override public CameraControl getCameraControl() { return this; }
    @Override public CameraInfo getCameraInfo() { return this; }

    @Override public void enableTorch(boolean torch) { this.torch = torch && hasFlashUnit(); }
    @Override public void setZoomRatio(float ratio) { zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, ratio)); }

    @Override public boolean hasFlashUnit() { return selector.getLensFacing() == CameraSelector.LENS_FACING_BACK; }
    @Override public boolean isTorchOn() { return torch; }
    @Override public float getZoomRatio() { return zoom; }
    @Override public float getMinZoomRatio() { return MIN_ZOOM; }
    @Override public float getMaxZoomRatio() { return MAX_ZOOM; }

    /** One uniform mid-grey YUV_420_888 frame: full Y plane, half-size U and V planes. */
    private static final class GreyImage implements ImageProxy {
        private final long timestamp;
        private final int rotation;
        private final PlaneProxy[] planes;

        GreyImage(long timestamp, int rotation) {
            this.timestamp = timestamp;
            this.rotation = rotation;
            this.planes = new PlaneProxy[]{
                    plane(WIDTH, HEIGHT, (byte) 128),
                    plane(WIDTH / 2, HEIGHT / 2, (byte) 128),
                    plane(WIDTH / 2, HEIGHT / 2, (byte) 128),
            };
        }

        private static PlaneProxy plane(int width, int height, byte value) {
            byte[] data = new byte[width * height];
            Arrays.fill(data, value);
            ByteBuffer buffer = ByteBuffer.wrap(data);
            return new PlaneProxy() {
                @Override public ByteBuffer getBuffer() { return buffer; }
                @Override public int getRowStride() { return width; }
                @Override public int getPixelStride() { return 1; }
            };
        }

        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public PlaneProxy[] getPlanes() { return planes; }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public int getRotationDegrees() { return rotation; }
                @Override public long getTimestamp() { return timestamp; }
            };
        }

        @Override public void close() { }
    }
}
