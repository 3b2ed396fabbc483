package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.graphics.PointF
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.getTextWithExtension

class BarcodeElement<T>(val barcodeItem: BarcodeItem, var polygonStyle: BarcodePolygonStyle) {

    var data: T? = null

    /**
     * If the polygon of this barcode should be drawn or not.
     */
    var shouldDrawPolygon = false

    /**
     * If this barcode should be displayed in a highlighted state.
     */
    var shouldHighlight = false

    var polygon = emptyList<PointF>()

    // These arrays should be [8] points [x1,y1,x2,y2...], representing 4 corners of the final polygon
    var points = getDefaultArray()
    var animationPoints = getDefaultArray()

    /**
     * Each call builds a new array, so points and animationPoints never share storage.
     */
    private fun getDefaultArray(): FloatArray {
        return floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
        )
    }

    var animators = emptyList<SpringAnimation>()

    /**
     * Text "123" with format name F hashes the string "123_F".
     */
    override fun hashCode() = (barcodeItem.getTextWithExtension() + "_" + barcodeItem.format.name).hashCode()

    /**
     * Returns the same key string that hashCode is computed from.
     */
    override fun toString(): String {
        return (barcodeItem.getTextWithExtension() + "_" + barcodeItem.format.name)
    }
}
