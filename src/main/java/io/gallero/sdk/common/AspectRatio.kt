/*
 * Holds an immutable width and height pair that can be read from JSON or a map, written back to
 * JSON, and passed through an Android Parcel. The JSON constructor turns the object into a map and
 * hands it to the map constructor. The Parcel path writes and reads the two doubles in the same
 * fixed order.
 */
package io.gallero.sdk.common

import android.os.Parcel
import android.os.Parcelable
import json.JsonObjectFactory
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * The aspect class defines the ratio between the width and height.
 */
@ApiModel
data class AspectRatio(
  /**
   *  The width of the dimension. Defaults to 1.
   **/
  val width: Double = 1.0,

  /**
   *  The height of the dimension. Defaults to 1.
   **/
  val height: Double = 1.0
) : Parcelable {

  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Any key that is absent falls back to 1.0, and any numeric type is widened to Double, so
   * {"width": 16} gives AspectRatio(16.0, 1.0). A key that is present but null or not a number
   * makes the cast throw.
   */
  constructor(source: Map<String, Any?>) : this(
    width = if (source.containsKey("width")) (source["width"] as Number).toDouble() else 1.0,
    height = if (source.containsKey("height")) (source["height"] as Number).toDouble() else 1.0
  )

  fun clone() = AspectRatio(width = width, height = height)

  fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()) = JsonObjectFactory.create(configuration, "config").apply {
        put("width", width)
        put("height", height)
    }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Width goes first and height second, and createFromParcel must read them back in that same
   * order.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeDouble(width)
    out.writeDouble(height)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<AspectRatio> = ParcelCreator()

    @DefaultFactory
    @JvmStatic fun default(): AspectRatio = AspectRatio()
  }

  class ParcelCreator : Parcelable.Creator<AspectRatio> {
    override fun createFromParcel(parcel: Parcel): AspectRatio {
      return AspectRatio(
        width = parcel.readDouble(),
        height = parcel.readDouble()
      )
    }

    @SuppressWarnings("Unused")
    override fun newArray(size: Int): Array<AspectRatio?> {
      return arrayOfNulls(size)
    }
  }
}
