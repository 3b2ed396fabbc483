/*
 * Holds three fractional tuning values for a grayscale filter and moves them between a map or JSON
 * object, an output JSON object, and an Android Parcel. Each missing key takes the same default as
 * the primary constructor: 0.06, 0.0 and 0.02. The parcel stores the three doubles in a fixed
 * order that createFromParcel reads back by position.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

@ApiModel
data class GrayscaleFilter(
    var borderWidthFraction: Double = 0.06,
    var blackOutliersFraction: Double = 0.0,
    var whiteOutliersFraction: Double = 0.02
) : ParametricFilter(), Parcelable {

    /**
     * Accepts any Number, so an integer 0 in the map becomes 0.0. A present key holding null or a
     * non-number throws on the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        borderWidthFraction = if (source.containsKey("borderWidthFraction")) (source["borderWidthFraction"] as Number).toDouble() else 0.06,
        blackOutliersFraction = if (source.containsKey("blackOutliersFraction")) (source["blackOutliersFraction"] as Number).toDouble() else 0.0,
        whiteOutliersFraction = if (source.containsKey("whiteOutliersFraction")) (source["whiteOutliersFraction"] as Number).toDouble() else 0.02
    )

    constructor(json: JSONObject) : this(json.toMap())

    override val _type = "GrayscaleFilter"
    /**
     * clone keeps the base-class return type that the sealed hierarchy declares, while cloneTyped
     * gives callers a GrayscaleFilter without a cast.
     */
    override fun clone(): ParametricFilter = cloneTyped()
    fun cloneTyped() = GrayscaleFilter(borderWidthFraction, blackOutliersFraction, whiteOutliersFraction) 	

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "GrayscaleFilter")
        json.put("borderWidthFraction", borderWidthFraction)
        json.put("blackOutliersFraction", blackOutliersFraction)
        json.put("whiteOutliersFraction", whiteOutliersFraction)
        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(borderWidthFraction)
        parcel.writeDouble(blackOutliersFraction)
        parcel.writeDouble(whiteOutliersFraction)
    }

    companion object {
        @DefaultFactory
        @JvmStatic
        fun default() = GrayscaleFilter()
        @JvmField
        val CREATOR: Parcelable.Creator<GrayscaleFilter> = object : Parcelable.Creator<GrayscaleFilter> {
            override fun newArray(size: Int) = arrayOfNulls<GrayscaleFilter?>(size)
            // Reads in the same order that writeToParcel writes: border width, then black
            // outliers, then white outliers. Swapping the order on either side silently mixes up
            // the values.
            override fun createFromParcel(parcel: Parcel) = GrayscaleFilter(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble()
            )
        }
    }
}
