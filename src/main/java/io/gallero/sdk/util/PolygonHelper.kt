package io.gallero.sdk.util

import android.graphics.PointF
import java.util.Collections

/**
 * Polygon helper. Representation:
 *
 * A(0,1)      B(1,1)
 *   C----------C
 *   |          |
 *   |          |
 *   |          |
 *   C----------C
 * D(0,0)      E(1,0)
 */
class PolygonHelper {
    companion object {
        /**
         * Approximates relation (width/height) and (height/width) for current polygon and width/height rotation.
         *
         * @param polygon    polygon
         * @param width      width
         * @param height     height
         * @param rotation   rotation
         * @return aspectRatio
         */
        @JvmStatic
        fun approximatePolygonAspectRatio(
            polygon: List<PointF>,
            width: Int,
            height: Int,
            rotation: Int
        ): Float {
            // Width comes from points 0 to 1 along x, and height from points 1 to 2 along y. With
            // the CCW full polygon on a 1920x1080 frame, this gives 1920 and 1080.
            val approxImageWidth =
                (polygon[1].x - polygon[0].x) * width
            val approxImageHeight =
                (polygon[2].y - polygon[1].y) * height

            // Rotations of 0 or 180 (also -180) give width/height, e.g. 1.78. Rotations of 90 or
            // 270 give the inverse, e.g. 0.5625.
            return if (rotation % 180 == 0) approxImageWidth / approxImageHeight else approxImageHeight / approxImageWidth
        }

        @JvmStatic
        fun getFullPolygon(): ArrayList<PointF> {
            // Corner order D, A, B, E of the diagram above.
            return arrayListOf(
                PointF(0f, 0f),
                PointF(0f, 1f),
                PointF(1f, 1f),
                PointF(1f, 0f)
            )
        }

        @JvmStatic
        fun getFullPolygonCCW(): ArrayList<PointF> {
            // Corner order D, E, B, A. isDefault() accepts either order.
            return arrayListOf(
                PointF(0f, 0f),
                PointF(1f, 0f),
                PointF(1f, 1f),
                PointF(0f, 1f)
            )
        }

        /**
         * @param polygon polygon to be rotated
         * @param angle rotation angle in degrees
         * @return the rotated polygon, or [polygon] itself if it is a full polygon
         */
        @JvmStatic
        fun rotatePolygon(polygon: List<PointF>, angle: Float = 0f): List<PointF> {
            val rotatedPolygon = mutableListOf<PointF>()
            // The same list instance is returned, not a copy.
            if (polygon.isDefault()) {
                return polygon
            }
            // Rotates each point about the centre (0.5, 0.5). At 90 degrees, (0,0) maps to (1,0)
            // and (1,0) maps to (1,1).
            val angleInRadian : Float = (angle * Math.PI / 180).toFloat()

            polygon.forEach {point ->
                val newPointX = Math.cos(angleInRadian.toDouble()).toFloat() * (point.x - 0.5f) + 0.5f + Math.sin(angleInRadian.toDouble()).toFloat() * (0.5f - point.y)
                val newPointY = Math.cos(angleInRadian.toDouble()).toFloat() * (point.y - 0.5f) + 0.5f + Math.sin(angleInRadian.toDouble()).toFloat() * (point.x - 0.5f)
                rotatedPolygon.add(PointF(newPointX, newPointY))
            }

            // Shifts list positions by angle/90, truncated, so 45 shifts nothing. A shift of 1
            // moves the last point to the front.
            Collections.rotate(rotatedPolygon, (angle/90).toInt())

            return rotatedPolygon
        }
    }
}
