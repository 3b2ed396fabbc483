package io.gallero.sdk.barcode.ui;

import androidx.annotation.Nullable;

/**
 * Customisation hooks for the scan-count overlay. The types come from BarcodePolygonsStaticView,
 * not BarcodePolygonsView. Every setter accepts null for its handler, delegate, binder or factory.
 */
public interface IBarcodeScanCountSelectionOverlayController {
    /**
     * Sets optional item positioning see {@link BarcodePolygonsStaticView.BarcodeItemViewPositionHandler}
     *
     * @param positionHandler position handler for a barcode item instance
     */
    void setBarcodeItemViewPositionHandler(@Nullable BarcodePolygonsStaticView.BarcodeItemViewPositionHandler positionHandler);

    /**
     * Sets the delegate that decides whether a barcode is accepted
     *
     * @param barcodesAcceptanceDelegate  acceptance delegate or null
     */
    void setBarcodeAcceptedDelegate(@Nullable BarcodePolygonsStaticView.BarcodeAcceptanceDelegate barcodesAcceptanceDelegate);

    /**
     * Sets the binder that puts barcode data on a barcode item view
     *
     * @param binder class for setting data on a barcode item view
     */
    void setBarcodeItemViewBinder(@Nullable BarcodePolygonsStaticView.BarcodeItemViewBinder binder);

    /**
     * Manages creation of barcode item views
     * @param factory barcode item view factory
     */
    void setBarcodeItemViewFactory(@Nullable BarcodePolygonsStaticView.BarcodeItemViewFactory factory);

    /**
     * Manages the appearance of a barcode
     *
     * @param appearanceDelegate appearance delegate or null
     */
    void setBarcodeAppearanceDelegate(@Nullable BarcodePolygonsStaticView.BarcodeAppearanceDelegate appearanceDelegate);
}
