/*
 * Describes a finder style drawn only at its corners, holding a stroke color, stroke width and
 * corner radius. It can be built from a map or JSON, written to JSON with a _type tag, cloned, and
 * passed through an Android Parcel. The color travels as a nested parcelable written before the
 * two doubles, so writeToParcel and ParcelCreator must keep the same order.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import annotations.ApiModel
import json.JsonMapConverter
import org.json.JSONObject
import factory.DefaultFactory

/**
 * An Style that displays only the corners of the finder.
 */
@Stable
@ApiModel
data class FinderCorneredStyle(
    /** Color which will be used for the corners. */
    var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),
    /** Stroke width of the marker lines. */
    var strokeWidth: Double = 3.0,
    /** Radius of the corners. */
    var cornerRadius: Double = 10.0
) : FinderStyle(), Parcelable {
    /**
     * Absent keys fall back to the same defaults as the primary constructor. strokeColor must be a
     * String and the two numbers may be any Number; otherwise the cast throws.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("strokeColor")) GalleroColor(source["strokeColor"] as String, false) else GalleroColor("#FFFFFFFF", false),
        if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 3.0,
        if (source.containsKey("cornerRadius")) (source["cornerRadius"] as Number).toDouble() else 10.0
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * _type is declared in the class body rather than the constructor, so the generated data-class
     * equals, hashCode and copy ignore it. toJson writes the same literal under the _type key.
     */
    override val _type: String = "FinderCorneredStyle"

    /**
     * Builds a new GalleroColor from the value instead of sharing the original color instance.
     */
    override fun clone(): FinderCorneredStyle = FinderCorneredStyle(
        strokeColor = GalleroColor(strokeColor.value),
        strokeWidth,
        cornerRadius
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "FinderCorneredStyle")
        json.put("strokeColor", strokeColor.toJson())
        json.put("strokeWidth", strokeWidth)
        json.put("cornerRadius", cornerRadius)
        return json
    }

    companion object {
        /** Creates a new FinderCorneredStyle with default values. */
        @JvmStatic
        @DefaultFactory
        fun default(): FinderCorneredStyle = FinderCorneredStyle(
            strokeColor = GalleroColor("#FFFFFFFF", false),
            strokeWidth = 3.0,
            cornerRadius = 10.0
        )

        @JvmField
        val CREATOR: Parcelable.Creator<FinderCorneredStyle> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<FinderCorneredStyle> {
        /**
         * GalleroColor.CREATOR consumes the color's data first, which leaves the parcel positioned
         * at the stroke width and then the corner radius.
         */
        override fun createFromParcel(parcel: Parcel): FinderCorneredStyle = FinderCorneredStyle(
            strokeColor = GalleroColor.CREATOR.createFromParcel(parcel),
            strokeWidth = parcel.readDouble(),
            cornerRadius = parcel.readDouble()
        )

        override fun newArray(size: Int): Array<FinderCorneredStyle?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        strokeColor.writeToParcel(out, flags)
        out.writeDouble(strokeWidth)
        out.writeDouble(cornerRadius)
    }
}
