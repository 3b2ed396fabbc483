package io.gallero.sdk.document.ui;

import io.gallero.sdk.document.DocumentScanner;
import io.gallero.sdk.document.DocumentScannerFrameHandler;
import io.gallero.sdk.ui.camera.CameraUiSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A document scanner view -- the root component of a document scanner UI.
 *
 * This view contains a {@link DocumentScannerViewController} in charge of
 * UI-behavior like camera handling, enabling/disabling flashlight, setting camera-modes,  etc.
 * It also contains a {@link DocumentFinderViewController}, which is responsible for
 * controlling the appearance and behavior of the rectangle which the SDK uses for detecting
 * documents and to provide your users with an idea on where to put the document.
 */
public interface IDocumentScannerView {
    /**
     * Init camera.
     */
    void initCamera(@NonNull final CameraUiSettings frameHandler);

    /**
     * Inits document detection bahavior.
     */
    void initScanningBehavior(@NonNull DocumentScanner scanner,
                              @Nullable DocumentScannerFrameHandler.ResultHandler resultHandler,
                              @Nullable IDocumentScannerViewCallback callback);

    /**
     * Get view controller.
     * Underlying Activity's or Fragment's lifecycle events must be propagated to the GalleroScannerView.
     * The {@code onPause()} calls must be called in the associated Activity/Fragment's lifecycle callbacks
     * accordingly.
     *
     * Additionally you need to call {@code onResume()}.
     */
    @NonNull
    IDocumentScannerViewController getViewController();

    /**
     * Get document scanner view configuration options.
     * Changing view configurations from this option can be done anytime.
     */
    @NonNull
    IDocumentScannerViewCameraConfiguration getCameraConfiguration();

    /**
     * Get the polygon view configuration options.
     *
     * Changing polygon view configuration can be done anytime.
     */
    @NonNull
    IDocumentScannerPolygonViewController getPolygonConfiguration();

    /**
     * Get {@link DocumentFinderViewController}.
     * Getting Finder view controller and making changes on this depends on your choice.
     */
    @NonNull
    IDocumentFinderViewController getFinderViewController();

}
