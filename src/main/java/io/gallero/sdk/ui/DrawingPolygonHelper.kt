package io.gallero.sdk.ui

import android.graphics.PointF
import io.gallero.sdk.common.LineSegmentFloat

/**
 * Converts between polygons and lines in relative coordinates (0..1 of the image) and the
 * drawing coordinates of an image shown at the size given by [setImageSize].
 */
class DrawingPolygonHelper {
    private var width = 0
    private var height = 0

    fun setImageSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Writes [polygon] in drawing coordinates into [corners]: into its points when it has as many,
     * else into new ones.
     */
    fun getDrawingPolygon(polygon: List<PointF>, corners: MutableList<PointF>) {
        if (corners.size != polygon.size) {
            corners.clear()
            polygon.forEach { _ -> corners.add(PointF()) }
        }
        polygon.forEachIndexed { i, p -> corners[i].set(p.x * width, p.y * height) }
    }

    /** Writes [corners] (drawing coordinates) back into the points of [polygon] (relative). */
    fun getPolygonFromDrawingPolygon(corners: List<PointF>, polygon: List<PointF>) {
        if (width == 0 || height == 0) return
        for (i in 0 until minOf(corners.size, polygon.size)) {
            polygon[i].set(corners[i].x / width, corners[i].y / height)
        }
    }

    /** Turns the points of [lines] into drawing coordinates, in place, and returns them. */
    fun getDrawingLines(lines: List<LineSegmentFloat>): List<LineSegmentFloat> {
        lines.forEach { line ->
            line.start.set(line.start.x * width, line.start.y * height)
            line.end.set(line.end.x * width, line.end.y * height)
        }
        return lines
    }
}
