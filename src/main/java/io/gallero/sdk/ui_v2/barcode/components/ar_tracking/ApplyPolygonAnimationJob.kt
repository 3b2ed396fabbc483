/*
 * Builds an element's animators once from its animation points, then runs the polygon animation on
 * the main thread through the given helper.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.util.view.PolygonViewHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyPolygonAnimationJob(
    barcodeElement: BarcodeElement<Any?>,
    polygonHelper: PolygonViewHelper,
) {
    // Animators stay on the element, so later frames reuse them; points with no animator are
    // dropped.
    if (barcodeElement.animators.isEmpty()) {
        barcodeElement.animators = barcodeElement.animationPoints?.asSequence()
            ?.mapNotNull { createAnimator(barcodeElement, it) }
            ?.toList()
            ?: listOf()
    }

    withContext(Dispatchers.Main) {
        animatePolygon(barcodeElement, polygonHelper)
    }
}
