/*
 * Implements the polygons view's acceptance delegate with a fixed answer.
 */
package io.gallero.sdk.barcode.ui

import io.gallero.sdk.barcode.BarcodeItem

// Accepts every detected barcode.
class AcceptingBarcodeDelegate : BarcodePolygonsStaticView.BarcodeAcceptanceDelegate {
    /**
     * The item is never read, so its contents never affect the result.
     */
    override fun shouldAccept(barcodeItem: BarcodeItem) = true
}
