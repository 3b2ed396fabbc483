package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.barcode.IBarcodeFilter;
import io.gallero.sdk.ui.ScannerViewController;

import androidx.annotation.Nullable;

/**
 * Adds the scanning interval, in milliseconds, and an optional barcode filter to
 * ScannerViewController; the filter may be null.
 */
public interface IBarcodeScannerViewController extends ScannerViewController {
    /**
     * Set barcode scan interval (value in milliseconds)
     */
    void setBarcodeScanningInterval(long millis);

    /**
     * Get current barcode scan interval in milliseconds
     */
    long getBarcodeScanningInterval();

    /**
     * Sets the filter applied to the scanned barcodes see {@link IBarcodeFilter}
     * @param barcodeFilter barcode filter or null
     */
    void setBarcodeFilter(@Nullable IBarcodeFilter barcodeFilter);
}
