/*
 * Holds the style for drawing a polygon and converts it between a Kotlin object, a string-keyed
 * map, a JSONObject and an Android Parcel. The JSONObject constructor turns the JSON into a map
 * and passes it to the map constructor, so both use the same keys and defaults. toJson writes
 * those same keys back. writeToParcel and Creator must agree on one fixed field order.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject

@Stable
@ApiModel
data class PolygonStyle(
    /**
     * Polygon stroke color.
     */
    var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),
    /**
     * Polygon fill color.
     */
    var fillColor: GalleroColor = GalleroColor("#FFFFFF30", false),
    /**
     * Polygon stroke width.
     */
    var strokeWidth: Double = 2.0,
    /**
     * Polygon corner radius.
     */
    var cornerRadius: Double = 0.0
) : Parcelable {

  /**
   * A missing key falls back to the same default as the primary constructor. A key that is present
   * but holds null or a value of the wrong type makes its cast throw. The width and radius accept
   * any Number, so an Int 3 becomes 3.0.
   */
  constructor(source: Map<String, Any?>) : this(
      strokeColor = if (source.containsKey("strokeColor")) GalleroColor(source["strokeColor"] as String, false) else GalleroColor("#FFFFFFFF", false),
      fillColor = if (source.containsKey("fillColor")) GalleroColor(source["fillColor"] as String, false) else GalleroColor("#FFFFFF30", false),
      strokeWidth = if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 2.0,
      cornerRadius = if (source.containsKey("cornerRadius")) (source["cornerRadius"] as Number).toDouble() else 0.0
  )

  companion object {
    @JvmStatic
    fun default() = PolygonStyle()

    @JvmField
    val CREATOR: Parcelable.Creator<PolygonStyle> = Creator()
  }

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(
    JsonMapConverter.toMap(json)
  )

  /**
   * Builds new GalleroColor instances from each color's value, so the copy holds its own color
   * objects rather than this object's. The two doubles are copied as plain values.
   */
  fun clone(): PolygonStyle {
    return PolygonStyle(
        strokeColor = GalleroColor(this.strokeColor.value),
        fillColor = GalleroColor(this.fillColor.value),
        strokeWidth = this.strokeWidth,
        cornerRadius = this.cornerRadius
    )
  }

  @Throws(JSONException::class)
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
    val json = JSONObject()
    json.put("strokeColor", this.strokeColor.toJson())
    json.put("fillColor", this.fillColor.toJson())
    json.put("strokeWidth", this.strokeWidth)
    json.put("cornerRadius", this.cornerRadius)
    return json
  }

  override fun describeContents(): Int = 0

  /**
   * Writes the stroke color, fill color, stroke width and then the corner radius.
   * Creator.createFromParcel reads in this same order, so any change here must be made there too.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    this.strokeColor.writeToParcel(out, flags)
    this.fillColor.writeToParcel(out, flags)
    out.writeDouble(this.strokeWidth)
    out.writeDouble(this.cornerRadius)
  }

  class Creator : Parcelable.Creator<PolygonStyle> {

    override fun createFromParcel(parcel: Parcel) = PolygonStyle(
        strokeColor = GalleroColor.CREATOR.createFromParcel(parcel),
        fillColor = GalleroColor.CREATOR.createFromParcel(parcel),
        strokeWidth = parcel.readDouble(),
        cornerRadius = parcel.readDouble()
    )

    override fun newArray(i: Int) = arrayOfNulls<PolygonStyle?>(i)
  }
}
