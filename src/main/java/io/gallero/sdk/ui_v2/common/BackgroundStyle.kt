package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

/**
 * This class defines the style of a layer.
 *
 * Default values:
 *
 * - strokeColor: `\#FFFFFFFF`
 * - fillColor: `\#FFFFFF30`
 * - strokeWidth: `2.0`
 *
 */
@ApiModel
@Stable
data class BackgroundStyle(

        /**
         * Stroke color of the layer’s border.
         */
        var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),

        /**
         * Background color of the layer.
         */
        var fillColor: GalleroColor = GalleroColor("#FFFFFF30", false),

        /**
         * Stroke width of the layer’s border.
         */
        var strokeWidth: Double = 2.0

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundStyle> =
                object : Parcelable.Creator<BackgroundStyle> {
                    // Reads in the same order writeToParcel writes: stroke color, fill color, then
                    // the width as a raw double. A mismatch shifts every later field.
                    override fun createFromParcel(parcel: Parcel) = BackgroundStyle(
                            GalleroColor.CREATOR.createFromParcel(parcel),
                            GalleroColor.CREATOR.createFromParcel(parcel),
                            parcel.readDouble()
                    )

                    override fun newArray(size: Int): Array<BackgroundStyle?> = arrayOfNulls(size)
                }

        /**
         * Creates and returns a new instance with the default values.
         */
        @JvmStatic
        fun default() = BackgroundStyle()
    }

    /**
     * Creates and returns an independent copy of this object's instance.
     */
    fun clone() =
            BackgroundStyle(GalleroColor(strokeColor.value), GalleroColor(fillColor.value), strokeWidth)

    /**
     * Converts the given object instance to JSON representation.
     * @param config configuration of the conversion
     * @return a new instance of [JSONObject]
     */
    fun toJson(
            config: ToJsonConfiguration = ToJsonConfiguration.default()
    ) = JSONObject().also {
        // The config is not passed to the color conversions, only to this object's own call.
        it.put("strokeColor", strokeColor.toJson())
        it.put("fillColor", fillColor.toJson())
        it.put("strokeWidth", strokeWidth)
    }

    /**
     * Creates and returns a new instance of the given object with the provided dictionary object.
     */
    constructor(
            source: Map<String, Any?>
    ) : this(
            strokeColor = if (source.containsKey("strokeColor")) {
                // A present color entry must be a String. A null or non-string value makes the
                // cast throw instead of using the default.
                GalleroColor(source["strokeColor"] as String, false)
            } else {
                // These literals repeat the property defaults, so keep them in step.
                GalleroColor("#FFFFFFFF", false)
            },
            fillColor = if (source.containsKey("fillColor")) {
                GalleroColor(source["fillColor"] as String, false)
            } else {
                GalleroColor("#FFFFFF30", false)
            },
            strokeWidth = if (source.containsKey("strokeWidth")) {
                (source["strokeWidth"] as Number).toDouble()
            } else {
                // Used only when the key is absent. A present width may be any Number, so an
                // integer 3 from JSON becomes 3.0, while null throws.
                2.0
            }
    )

    /**
     * Creates and returns a new instance of the given object with the provided JsonObject object.
     */
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun describeContents() = 0

    override fun writeToParcel(
            out: Parcel,
            flags: Int
    ) {
        strokeColor.writeToParcel(out, flags)
        fillColor.writeToParcel(out, flags)
        out.writeDouble(strokeWidth)
    }
}
