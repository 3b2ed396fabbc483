package io.gallero.sdk.util.view

import android.graphics.PointF

/**
 * Maps polygons given in relative coordinates (0..1 of the frame) onto the drawing area of a view.
 *
 * setLayout gives the area; polygonToPoints writes the mapped corners as x,y pairs into a float
 * array of 8 entries (4 corners).
 */
class PolygonViewHelper {
    private var left = 0
    private var top = 0
    private var width = 0
    private var height = 0

    /**
     * Sets the area the relative polygon points are scaled to, in pixels.
     */
    fun setLayout(left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.width = right - left
        this.height = bottom - top
    }

    /**
     * Writes the points of polygon, scaled to the layout area, into points as x,y pairs. Only as
     * many corners as both hold are written, so an empty polygon leaves points unchanged.
     */
    fun polygonToPoints(polygon: List<PointF>, points: FloatArray) {
        val count = minOf(polygon.size, points.size / 2)
        for (i in 0 until count) {
            val p = polygon[i]
            points[2 * i] = left + p.x * width
            points[2 * i + 1] = top + p.y * height
        }
    }
}
