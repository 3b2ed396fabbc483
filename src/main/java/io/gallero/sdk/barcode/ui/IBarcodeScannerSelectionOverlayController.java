package io.gallero.sdk.barcode.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Customisation hooks for the scanner view's selection overlay. The types come from
 * BarcodePolygonsView, not the static view used by the scan-count overlay. Every setter accepts
 * null except the appearance delegate.
 */
public interface IBarcodeScannerSelectionOverlayController {
    /**
     * Sets the positioning of a barcode item view
     *
     * @param positionHandler pass null to remove any existing previous position handler
     */
    void setBarcodeItemViewPositionHandler(@Nullable BarcodePolygonsView.BarcodeItemViewPositionHandler positionHandler);

    /**
     * Sets the binder that puts barcode data on a barcode item view
     *
     * @param binder class for setting data on a barcode item view
     */
    void setBarcodeItemViewBinder(@Nullable BarcodePolygonsView.BarcodeItemViewBinder binder);

    /**
     * Manages creation of barcode item views
     *
     * @param binder  barcode item view factory
     */
    void setBarcodeItemViewFactory(@Nullable BarcodePolygonsView.BarcodeItemViewFactory binder);

    /**
     * Manages the appearance of a barcode
     *
     * @param appearance appearance delegate
     */
    void setBarcodeAppearanceDelegate(@NonNull BarcodePolygonsView.BarcodeAppearanceDelegate appearance);

    /**
     * Manages the interaction with the selectable barcodes
     *
     * @param delegate highlight delegate or null
     */
    void setBarcodeHighlightedDelegate(@Nullable BarcodePolygonsView.BarcodeHighlightDelegate delegate);

    /**
     * Enables or disables the selection overlay
     */
    void setEnabled(boolean value);
}
