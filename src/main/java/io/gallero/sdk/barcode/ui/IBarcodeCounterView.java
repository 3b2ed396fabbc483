package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.barcode.BarcodeScanner;

import v9.k_2;
import v9.l_2;

/**
 * Barcode scan-count view. initCamera takes no setup parameters. initScanningBehavior needs a
 * scanner, but the callback may be null.
 */
public interface IBarcodeCounterView {

    @k_2
    IBarcodeScanCountViewCameraConfiguration getCameraConfiguration();

    /**
     * Returns view controller
     *
     * @return view controller of the counter view
     */
    @k_2
    IBarcodeScanCountViewController getViewController();

    /**
     * Returns the selection overlay controller associated with this counter view
     * @return Selection overlay controller interface
     */
    @k_2 IBarcodeScanCountSelectionOverlayController getCounterOverlayController();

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
    void initScanningBehavior(@k_2 BarcodeScanner scanner, @l_2 IBarcodeScanCountViewCallback callback);
}
