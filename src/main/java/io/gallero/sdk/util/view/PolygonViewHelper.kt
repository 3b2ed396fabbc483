package io.gallero.sdk.util.view

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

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

    /**
     * A straight line through two points, as a*x + b*y = c.
     */
    class Line {
        var a = 0f
        var b = 0f
        var c = 0f

        fun calculateLine(p1: PointF, p2: PointF) {
            a = p2.y - p1.y
            b = p1.x - p2.x
            c = a * p1.x + b * p1.y
        }

        /** The distance of [point] from the line (infinite for a line through no two points). */
        fun getDistanceToPoint(point: PointF): Double {
            val norm = hypot(a.toDouble(), b.toDouble())
            return if (norm == 0.0) Double.MAX_VALUE else abs(a * point.x + b * point.y - c) / norm
        }

        /** Where this line meets [other]; both coordinates NaN for parallel lines. */
        fun getIntersectionPoint(other: Line): PointF {
            val det = a * other.b - other.a * b
            if (det == 0f) return PointF(Float.NaN, Float.NaN)
            return PointF((other.b * c - b * other.c) / det, (a * other.c - other.a * c) / det)
        }
    }

    /**
     * A side of an edited polygon from corner [pointA] to [pointB]; [pointFarA] and [pointFarB]
     * are the corners beyond each end, [lineA] and [lineB] the neighbouring sides along which its
     * ends slide when it is dragged by its [handle] (its middle).
     */
    class Edge {
        var pointA = PointF()
        var pointB = PointF()
        var pointFarA = PointF()
        var pointFarB = PointF()
        val lineA = Line()
        val lineB = Line()
        val edgeLine = Line()
        var isDetectedLine = false
        var prevX = 0f
        var prevY = 0f

        val handle: PointF
            get() = PointF((pointA.x + pointB.x) / 2f, (pointA.y + pointB.y) / 2f)

        val isHorizontal: Boolean
            get() = abs(pointB.x - pointA.x) > abs(pointB.y - pointA.y)

        val angleInDegrees: Float
            get() = Math.toDegrees(atan2((pointB.y - pointA.y).toDouble(), (pointB.x - pointA.x).toDouble())).toFloat()
    }
}
