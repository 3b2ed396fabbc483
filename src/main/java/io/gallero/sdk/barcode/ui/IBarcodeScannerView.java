package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.barcode.BarcodeScanner;
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler;
import io.gallero.sdk.ui.camera.CameraSetup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    @NonNull
    IBarcodeScannerViewCameraConfiguration getCameraConfiguration();

    /**
     * Initialize the scanner view associated camera.
     */
    void initCamera(@NonNull CameraSetup cameraParams);

    /**
     * Returns view controller
     *
     * @return view controller of the scanner view
     */
    @NonNull
    IBarcodeScannerViewController getViewController();

    /**
     * Returns the finder overlay controller associated with this scanner view
     * @return Finder overlay controller interface
     */
    @NonNull
    IBarcodeScannerFinderViewController getFinderViewController();

    /**
     * Returns the selection overlay controller associated with this scanner view
     * @return Selection overlay controller interface
     */
    @NonNull
    IBarcodeScannerSelectionOverlayController getSelectionOverlayController();

    /**
     * Initializes the barcode scanners behaviour.
     *
     * @param scanner sets which scanner interface to use see {@link BarcodeScanner}
     * @param analysisHandler handler that gets the results of the scanner see {@link BarcodeScannerFrameHandler.ResultHandler}
     * @param callback  callback of the selection overlay see {@link IBarcodeScannerViewCallback}
     */
    void initScanningBehavior(@NonNull BarcodeScanner scanner, @Nullable BarcodeScannerFrameHandler.ResultHandler analysisHandler, @Nullable IBarcodeScannerViewCallback callback);
}
