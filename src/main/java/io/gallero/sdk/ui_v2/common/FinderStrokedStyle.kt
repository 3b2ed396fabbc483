/*
 * Describes a finder style drawn as a full stroke, with a stroke color, stroke width and corner
 * radius. It can be read from a map or JSON, serialized to JSON under a _type tag, cloned and
 * parceled. Parceling writes the nested color first and the two doubles after it, and
 * ParcelCreator reads them back in that order, so both sides must change together.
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
 * An Style that displays a stroked finder.
 */
@Stable
@ApiModel
data class FinderStrokedStyle(
    /** Color which will be used for the stroke. */
    var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),
    /** Stroke width of the marker lines. */
    var strokeWidth: Double = 3.0,
    /** Radius of the corners. */
    var cornerRadius: Double = 10.0
) : FinderStyle(), Parcelable {
    /**
     * Missing keys take the same defaults as the primary constructor. A strokeColor that is not a
     * String, or a width or radius that is not a Number, makes the cast throw.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("strokeColor")) GalleroColor(source["strokeColor"] as String, false) else GalleroColor("#FFFFFFFF", false),
        if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 3.0,
        if (source.containsKey("cornerRadius")) (source["cornerRadius"] as Number).toDouble() else 10.0
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Because _type lives in the class body, the data-class equals, hashCode and copy leave it
     * out. toJson repeats the same literal under the _type key.
     */
    override val _type: String = "FinderStrokedStyle"

    /**
     * Creates a fresh GalleroColor from the value so the clone does not share the color instance.
     */
    override fun clone(): FinderStrokedStyle = FinderStrokedStyle(
        strokeColor = GalleroColor(strokeColor.value),
        strokeWidth,
        cornerRadius
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "FinderStrokedStyle")
        json.put("strokeColor", strokeColor.toJson())
        json.put("strokeWidth", strokeWidth)
        json.put("cornerRadius", cornerRadius)
        return json
    }

    companion object {
        /** Creates a new FinderStrokedStyle with default values. */
        @JvmStatic
        @DefaultFactory
        fun default(): FinderStrokedStyle = FinderStrokedStyle(
            strokeColor = GalleroColor("#FFFFFFFF", false),
            strokeWidth = 3.0,
            cornerRadius = 10.0
        )

        @JvmField
        val CREATOR: Parcelable.Creator<FinderStrokedStyle> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<FinderStrokedStyle> {
        /**
         * The color is read first through GalleroColor.CREATOR, which advances the parcel so that
         * the next two reads return width and then radius.
         */
        override fun createFromParcel(parcel: Parcel): FinderStrokedStyle = FinderStrokedStyle(
            strokeColor = GalleroColor.CREATOR.createFromParcel(parcel),
            strokeWidth = parcel.readDouble(),
            cornerRadius = parcel.readDouble()
        )

        override fun newArray(size: Int): Array<FinderStrokedStyle?> = arrayOfNulls(size)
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
