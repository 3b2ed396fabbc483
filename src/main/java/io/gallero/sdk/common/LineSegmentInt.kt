/*
 * Holds a line segment as two integer Points and moves it between a nested map or JSONObject, a
 * JSONObject built by toJson, and a Parcel. The map constructor expects "start" and "end" entries,
 * each a map with numeric "x" and "y", which is the shape toJson writes, so JSON output can be
 * read back. Parcel writing and CREATOR reading must keep the same order: start first, then end.
 */
package io.gallero.sdk.common

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import json.toMap
import org.json.JSONObject

/**
 * Representation of a line segment
 * using int values to define its points
 */
@ApiModel
data class LineSegmentInt(val start: Point,
                          val end: Point) : Parcelable {

    /**
     * A missing "start" or "end" makes getValue throw, and a missing "x" or "y" fails the Number
     * cast; fractional values are truncated, so 3.7 becomes 3.
     */
    constructor(source: Map<String, Any?>) : this(
        start = with(source.getValue("start") as Map<String, Any?>) {
            Point((get("x") as Number).toInt(), (get("y") as Number).toInt()) },
        end = with(source.getValue("end") as Map<String, Any?>) {
            Point((get("x") as Number).toInt(), (get("y") as Number).toInt()) }
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Each Point is copied because Point is mutable, so changing the clone's points leaves this
     * segment's points unchanged.
     */
    fun clone(): LineSegmentInt = LineSegmentInt(Point(start), Point(end))

    fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject()
            .put("start", JSONObject().put("x", start.x).put("y", start.y))
            .put("end", JSONObject().put("x", end.x).put("y", end.y))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(start, flags)
        parcel.writeParcelable(end, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LineSegmentInt> {
        /**
         * Reads the two points in the order writeToParcel wrote them, and a null read throws
         * through !!.
         */
        override fun createFromParcel(parcel: Parcel): LineSegmentInt {
            return LineSegmentInt(
                parcel.readParcelable(LineSegmentInt::class.java.classLoader)!!,
                parcel.readParcelable(LineSegmentInt::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<LineSegmentInt?> {
            return arrayOfNulls(size)
        }
    }
}
