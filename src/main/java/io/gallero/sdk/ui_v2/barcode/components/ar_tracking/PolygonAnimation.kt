/*
 * Builds spring animations that move one polygon point of a barcode element toward a target value,
 * and leaves animating the whole polygon to the element.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.util.view.PolygonViewHelper

fun polygonSpringFactory(barcodeElement: BarcodeElement<*>): (Int, Float) -> SpringAnimation {
    // The returned factory takes a point index and the final position that the spring settles at.
    return { index, value ->
        SpringAnimation(
            barcodeElement,
            PolygonPointProperty(index),
            value
        ).apply {
            spring.stiffness = 300f
            spring.dampingRatio = 0.9f
        }
    }
}

fun applyPolygonAnimation(barcodeElement: BarcodeElement<*>, polygonHelper: PolygonViewHelper) {
    barcodeElement.animateToPolygon(polygonHelper)
}
