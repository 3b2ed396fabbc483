/*
 * Polygon helpers on lists of PointF that recognize the full unit square, convert to and from flat
 * x,y coordinate lists, and compare point lists within a distance tolerance.
 */
@file:JvmName("PolygonHelperKt")

package io.gallero.sdk.util

import android.graphics.PointF

fun List<PointF>.isDefault(): Boolean {
    val defaultPolygon = PolygonHelper.getFullPolygon()
    // Uses exact float comparison against the full square in either vertex order starting at
    // (0,0); a list that does not have four points is never default.
    val samePolygon = size == 4 && arePointsEqual(this[0], defaultPolygon[0]) &&
            arePointsEqual(this[1], defaultPolygon[1]) &&
            arePointsEqual(this[2], defaultPolygon[2]) &&
            arePointsEqual(this[3], defaultPolygon[3])

    val defaultPolygonCCW = PolygonHelper.getFullPolygonCCW()
    val sameCCWPolygon = size == 4 && arePointsEqual(this[0], defaultPolygonCCW[0]) &&
            arePointsEqual(this[1], defaultPolygonCCW[1]) &&
            arePointsEqual(this[2], defaultPolygonCCW[2]) &&
            arePointsEqual(this[3], defaultPolygonCCW[3])
    return samePolygon || sameCCWPolygon
}

private fun arePointsEqual(p1: PointF, p2: PointF): Boolean {
    return p1.x == p2.x && p1.y == p2.y
}

fun List<Double>.coordinatesToPoints(): List<PointF> {
    val points = mutableListOf<PointF>()
    // Consecutive values pair up as x,y, so [0.1, 0.2, 0.3, 0.4] gives (0.1,0.2) and (0.3,0.4).
    for (i in 0 until this.size step 2) {
        points.add(PointF(this[i].toFloat(), this[i + 1].toFloat()))
    }
    return points
}

fun List<PointF>.pointsToCoordinates(): List<Double> {
    val coordinates = mutableListOf<Double>()
    this.forEach {
        coordinates.add(it.x.toDouble())
        coordinates.add(it.y.toDouble())
    }
    return coordinates
}

fun List<PointF>.isSimilarWithThreshold(polygon:List<PointF>, threshold: Float = 0.005f): Boolean {
    if (this.size != polygon.size) {
        return false
    }

    // Points are compared by index. With the default 0.005, (0,0) against (0.004,0) passes and
    // against (0.006,0) fails. Two empty lists count as similar.
    return this.zip(polygon).all { (p1, p2) ->
        val distance = Math.sqrt(((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)).toDouble()).toFloat()
        distance <= threshold
    }
}
