package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.barcode.BarcodeScanner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Barcode scan-count view. initCamera takes no setup parameters. initScanningBehavior needs a
 * scanner, but the callback may be null.
 */
public interface IBarcodeCounterView {

    @NonNull
    IBarcodeScanCountViewCameraConfiguration getCameraConfiguration();

    /**
     * Returns view controller
     *
     * @return view controller of the counter view
     */
    @NonNull
    IBarcodeScanCountViewController getViewController();

    /**
     * Returns the selection overlay controller associated with this counter view
     * @return Selection overlay controller interface
     */
    @NonNull IBarcodeScanCountSelectionOverlayController getCounterOverlayController();

    /**
     * Initialize the counter view associated camera.
     */
    void initCamera();

    /**
     * Initializes the barcode counter's behaviour.
     *
     * @param scanner sets which barcode scanner interface to use see {@link BarcodeScanner}
     * @param callback  optional callback see {@link IBarcodeScanCountViewCallback}
     */
    void initScanningBehavior(@NonNull BarcodeScanner scanner, @Nullable IBarcodeScanCountViewCallback callback);
}
