package io.gallero.sdk.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import v9.k_2;
import v9.l_2;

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
    void setConfiguration(@k_2 BarcodeScannerConfiguration config);

    /**
     * Returns a copy of the current configuration applied to this instance
     *
     * @return current configuration
     */
    @k_2 BarcodeScannerConfiguration copyCurrentConfiguration();

    /**
     * Scans a JPEG image for barcodes.
     *
     * @param image jpeg bytes
     * @param rotationDegrees rotation of the image in degrees
     * @return scan results
     */
    @l_2 BarcodeScannerResult scanFromJpeg(@k_2 byte[] image, int rotationDegrees);

    /**
     * Scans a bitmap for barcodes.
     *
     * @param bitmap Android Bitmap object
     * @param rotationDegrees rotation of the image in degrees
     * @return scan results or null
     */
    @l_2 BarcodeScannerResult scanFromBitmap(@k_2 Bitmap bitmap, int rotationDegrees);
    /**
     * Scans RGBA pixel data for barcodes.
     *
     * @param pixels pixel bytes in RGBA format
     * @param width width in pixels
     * @param height height in pixels
     * @param rotationDegrees rotation in degrees
     * @return scan results or null
     */
    @l_2 BarcodeScannerResult scanFromRgba(@k_2 byte[] pixels, int width, int height, int rotationDegrees);

    /**
     * Scans NV21 pixel data for barcodes.
     *
     * @param pixels pixel bytes in YUV-NV21 format
     * @param width width in pixels
     * @param height height in pixels
     * @param rotationDegrees rotation in degrees
     * @return scan results or null
     */
    @l_2 BarcodeScannerResult scanFromNv21(@k_2 byte[] pixels, int width, int height, int rotationDegrees);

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
    @l_2 BarcodeScannerResult scanFromNv21(@k_2 byte[] pixels, int width, int height, int rotationDegrees, @l_2 Rect cropRect);


    /**
     * Toggles barcode scanning
     *
     * @param accept determines if barcode scanning should be enabled or disabled
     */
    void enableBarcodeScan(boolean accept);
}
