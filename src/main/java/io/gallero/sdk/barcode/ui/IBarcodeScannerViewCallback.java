/*
 * Extends ViewCallback with one notification carrying the BarcodeItem whose selection-overlay
 * entry was clicked.
 */
package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.barcode.BarcodeItem;
import io.gallero.sdk.ui.ViewCallback;

import androidx.annotation.NonNull;

public interface IBarcodeScannerViewCallback extends ViewCallback {
    void onSelectionOverlayBarcodeClicked(@NonNull BarcodeItem barcodeItem);
}
