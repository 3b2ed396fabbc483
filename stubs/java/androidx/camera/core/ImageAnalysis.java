/*
 * Stand-in for CameraX (androidx.camera:camera-core): the use case that hands every camera image
 * to an analyzer on the analyzer's executor. While an image is still open, newer images are
 * dropped (CameraX's "keep only latest" strategy).
 */
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private volatile Executor executor;
    private volatile Analyzer analyzer;
    private volatile boolean imageOpen;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        this.analyzer = null;
    }

    /** Called by the camera for each image: hands it on unless the analyzer still holds one. */
    void deliver(ImageProxy image) {
        Executor executor = this.executor;
        Analyzer analyzer = this.analyzer;
        if (executor == null || analyzer == null || imageOpen) {
            image.close();
            return;
        }
        imageOpen = true;
        ImageProxy tracked = new ClosingImageProxy(image) {
            @Override
            void onClosed() {
                imageOpen = false;
            }
        };
        executor.execute(() -> analyzer.analyze(tracked));
    }

    boolean hasAnalyzer() {
        return analyzer != null;
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    private abstract static class ClosingImageProxy implements ImageProxy {
        private final ImageProxy image;
        private boolean closed;

        ClosingImageProxy(ImageProxy image) {
            this.image = image;
        }

        abstract void onClosed();

        @Override public int getWidth() { return image.getWidth(); }
        @Override public int getHeight() { return image.getHeight(); }
        @Override public int getFormat() { return image.getFormat(); }
        @Override public PlaneProxy[] getPlanes() { return image.getPlanes(); }
        @Override public ImageInfo getImageInfo() { return image.getImageInfo(); }

        @Override
        public synchronized void close() {
            if (closed) return;
            closed = true;
            image.close();
            onClosed();
        }
    }
}
