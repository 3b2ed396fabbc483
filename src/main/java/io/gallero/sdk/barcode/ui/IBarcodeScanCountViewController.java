package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.ui.CountViewController;

import androidx.annotation.NonNull;

/**
 * Interface holding control and behavioural methods for barcode counter
 * <p>
 * It also manages the capture mode see {@link CaptureMode}
 */
public interface IBarcodeScanCountViewController extends CountViewController {

    /**
     * Scans and counts barcodes
     */
    void scanAndCount();

    /**
     * Continue the paused barcode scanning operation
     */
    void continueScanning();

    /**
     * Sets whether camera images or preview frames are scanned see {@link CaptureMode}
     *
     * @param captureMode capture mode used for scanning
     */
    void setCaptureMode(@NonNull CaptureMode captureMode);

    /**
     * Removes the counted barcodes
     */
    void clearCountedBarcodes();
}
