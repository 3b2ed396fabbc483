package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.barcode.BarcodeItem;
import io.gallero.sdk.ui.ViewCallback;

import v9.k_2;

/**
 * Adds a callback for when the user clicks a barcode in the selection overlay.
 */
public interface IBarcodeScannerViewCallback extends ViewCallback {
    void onSelectionOverlayBarcodeClicked(@k_2 BarcodeItem barcodeItem);
}
