package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.ui.CountViewController;

import v9.k_2;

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
    void setCaptureMode(@k_2 CaptureMode captureMode);

    /**
     * Removes the counted barcodes
     */
    void clearCountedBarcodes();
}
