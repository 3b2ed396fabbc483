/*
 * Holds a line segment as two mutable PointF endpoints that can be read from JSON or a map,
 * written back to JSON, and passed through an Android Parcel. Both the map reader and toJson use
 * the same nested {"x", "y"} shape for each endpoint, so toJson output can be read back as a map.
 * The Parcel path writes start before end, and the creator reads them in that order.
 */
package io.gallero.sdk.common

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import json.JsonObjectFactory
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * The line segment class defines a line which consists of start and end points.
 */
@ApiModel
data class LineSegmentFloat(
  /**
   *  The start point.
   **/
  val start: PointF,

  /**
   *  The end point.
   **/
  val end: PointF
) : Parcelable {

  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Both keys are required, since getValue throws if one is absent. A missing or non-numeric x or
   * y makes the cast throw. Values are narrowed to Float, so
   * {"start":{"x":0,"y":1},"end":{"x":2.5,"y":3}} gives start (0f, 1f) and end (2.5f, 3f).
   */
  constructor(source: Map<String, Any?>) : this(
    start = ((source.getValue("start") as Map<String, Any?>).let { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }),
    end = ((source.getValue("end") as Map<String, Any?>).let { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) })
  )

  /**
   * Builds new PointF objects because PointF fields can be changed. Changing a point on the clone
   * then leaves the original alone, which a plain copy() sharing the same points would not do.
   */
  fun clone() = LineSegmentFloat(start = PointF(start.x, start.y), end = PointF(end.x, end.y))

  fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()) = JsonObjectFactory.create(configuration, "config").apply {
        put("start", JSONObject().put("x", start.x).put("y", start.y))
        put("end", JSONObject().put("x", end.x).put("y", end.y))
    }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeParcelable(start, flags)
    out.writeParcelable(end, flags)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<LineSegmentFloat> = ParcelCreator()
  }

  class ParcelCreator : Parcelable.Creator<LineSegmentFloat> {
    override fun createFromParcel(parcel: Parcel): LineSegmentFloat {
      // Reads in the order writeToParcel wrote, start then end. The !! throws if a null point was
      // written.
      return LineSegmentFloat(
        start = parcel.readParcelable<PointF>(LineSegmentFloat::class.java.classLoader)!!,
        end = parcel.readParcelable<PointF>(LineSegmentFloat::class.java.classLoader)!!
      )
    }

    @SuppressWarnings("Unused")
    override fun newArray(size: Int): Array<LineSegmentFloat?> {
      return arrayOfNulls(size)
    }
  }
}
