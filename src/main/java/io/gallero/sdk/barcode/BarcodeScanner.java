package io.gallero.sdk.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface abstraction for barcode scanning implementations and configuration
 * <br>
 * For camera data processing see {@link BarcodeScannerFrameHandler}
 */
public interface BarcodeScanner {

    /**
     * Apply a new barcode scanner configuration
     * @param config Configuration object see {@link BarcodeScannerConfiguration}
     */
    void setConfiguration(@NonNull BarcodeScannerConfiguration config);

    /**
     * Returns a copy of the current configuration applied to this instance
     *
     * @return current configuration
     */
    @NonNull BarcodeScannerConfiguration copyCurrentConfiguration();

    /**
     * Scans a JPEG image for barcodes.
     *
     * @param image jpeg bytes
     * @param rotationDegrees rotation of the image in degrees
     * @return scan results
     */
    @Nullable BarcodeScannerResult scanFromJpeg(@NonNull byte[] image, int rotationDegrees);

    /**
     * Scans a bitmap for barcodes.
     *
     * @param bitmap Android Bitmap object
     * @param rotationDegrees rotation of the image in degrees
     * @return scan results or null
     */
    @Nullable BarcodeScannerResult scanFromBitmap(@NonNull Bitmap bitmap, int rotationDegrees);
    /**
     * Scans RGBA pixel data for barcodes.
     *
     * @param pixels pixel bytes in RGBA format
     * @param width width in pixels
     * @param height height in pixels
     * @param rotationDegrees rotation in degrees
     * @return scan results or null
     */
    @Nullable BarcodeScannerResult scanFromRgba(@NonNull byte[] pixels, int width, int height, int rotationDegrees);

    /**
     * Scans NV21 pixel data for barcodes.
     *
     * @param pixels pixel bytes in YUV-NV21 format
     * @param width width in pixels
     * @param height height in pixels
     * @param rotationDegrees rotation in degrees
     * @return scan results or null
     */
    @Nullable BarcodeScannerResult scanFromNv21(@NonNull byte[] pixels, int width, int height, int rotationDegrees);

    /**
     * Scans NV21 pixel data for barcodes.
     *
     * @param pixels pixel bytes in YUV-NV21 format
     * @param width width in pixels
     * @param height height in pixels
     * @param rotationDegrees rotation in degrees
     * @param cropRect crop region to scan
     * @return scan results or null
     */
    @Nullable BarcodeScannerResult scanFromNv21(@NonNull byte[] pixels, int width, int height, int rotationDegrees, @Nullable Rect cropRect);


    /**
     * Toggles barcode scanning
     *
     * @param accept determines if barcode scanning should be enabled or disabled
     */
    void enableBarcodeScan(boolean accept);
}
