package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.barcode.BarcodeScanner;
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler;
import io.gallero.sdk.ui.camera.CameraSetup;

import v9.k_2;
import v9.l_2;

/**
 * Interface to access the barcode scanner view and associated components
 */
public interface IBarcodeScannerView {
    /**
     * Returns whether the view uses CameraX
     *
     * @return true if using CameraX
     */
    boolean usesCameraX();

    /**
     * Camera configuration control for this view; it adds no members to CameraConfiguration.
     * Unlike the scan-count view, initCamera here needs a CameraSetup. In initScanningBehavior
     * only the scanner is required; the result handler and callback may be null.
     */
    @k_2
    IBarcodeScannerViewCameraConfiguration getCameraConfiguration();

    /**
     * Initialize the scanner view associated camera.
     */
    void initCamera(@k_2 CameraSetup cameraParams);

    /**
     * Returns view controller
     *
     * @return view controller of the scanner view
     */
    @k_2
    IBarcodeScannerViewController getViewController();

    /**
     * Returns the finder overlay controller associated with this scanner view
     * @return Finder overlay controller interface
     */
    @k_2
    IBarcodeScannerFinderViewController getFinderViewController();

    /**
     * Returns the selection overlay controller associated with this scanner view
     * @return Selection overlay controller interface
     */
    @k_2
    IBarcodeScannerSelectionOverlayController getSelectionOverlayController();

    /**
     * Initializes the barcode scanners behaviour.
     *
     * @param scanner sets which scanner interface to use see {@link BarcodeScanner}
     * @param analysisHandler handler that gets the results of the scanner see {@link BarcodeScannerFrameHandler.ResultHandler}
     * @param callback  callback of the selection overlay see {@link IBarcodeScannerViewCallback}
     */
    void initScanningBehavior(@k_2 BarcodeScanner scanner, @l_2 BarcodeScannerFrameHandler.ResultHandler analysisHandler, @l_2 IBarcodeScannerViewCallback callback);
}
