/*
 * Cancels every animator attached to each given barcode element; an empty list does nothing.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

fun cancelAnimations(listToStopAnimation: List<BarcodeElement<*>>) {
    listToStopAnimation.forEach { barcodeArPolygon ->
        barcodeArPolygon.animators.forEach { it.cancel() }
    }
}
