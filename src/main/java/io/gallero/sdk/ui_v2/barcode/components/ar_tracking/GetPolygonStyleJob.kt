/*
 * Sets the element's polygon style from the caller's function, which gets the shared default style
 * and the element's barcode.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

internal suspend fun getPolygonStyleJob(
    getPolygonStyle: (BarcodePolygonStyle, BarcodeItem) -> BarcodePolygonStyle,
    defaultPolygonStyle: BarcodePolygonStyle,
    barcodeElement: BarcodeElement<Any?>,
) {
    barcodeElement.polygonStyle = getPolygonStyle(defaultPolygonStyle, barcodeElement.barcodeItem)
}
