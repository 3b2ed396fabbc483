package io.gallero.sdk.barcode.entity

import kotlin.math.hypot

/**
 * A point in an image, in pixels.
 */
data class ResultPoint(val x: Float, val y: Float) {
    companion object {
        /** The straight-line distance between [a] and [b]. */
        @JvmStatic
        fun distance(a: ResultPoint, b: ResultPoint): Float = hypot(a.x - b.x, a.y - b.y)
    }
}
