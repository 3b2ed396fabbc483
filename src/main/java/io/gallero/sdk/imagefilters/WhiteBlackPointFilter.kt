/*
 * Holds a black point and a white point as doubles, defaulting to 0.0 and 1.0, and moves them
 * between three forms: a map, a JSON object and a parcel. The JSON constructor flattens the object
 * into a map and reuses the map constructor. toJson writes the same two keys back, next to the
 * fixed type tag.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import factory.DefaultFactory

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

/**
 * Filter that remaps the white point and the black point.
 */
@ApiModel
@Parcelize
@Suppress("PROTOTYPE_IN_COMPANION_OBJECT_OF_INHERITOR_WARNING")
data class WhiteBlackPointFilter
/**
 * Creates a white / black point filter with the given parameters
 * @param blackPoint black point
 * @param whitePoint white point
 */
constructor(
        var blackPoint: Double = 0.0,
        var whitePoint: Double = 1.0
) : ParametricFilter(), Parcelable {

    // A missing key falls back to the default. A key that is present but holds null or a
    // non-numeric value makes the cast throw instead of falling back.
    constructor(source: Map<String, Any?>) : this(
            blackPoint = if (source.containsKey("blackPoint")) (source["blackPoint"] as Number).toDouble() else 0.0,
            whitePoint = if (source.containsKey("whitePoint")) (source["whitePoint"] as Number).toDouble() else 1.0
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Excluded from the parcel, so after unparceling it is set again from the same constant
    // initializer.
    @IgnoredOnParcel
    override val _type: String = "WhiteBlackPointFilter"

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", _type)
        put("blackPoint", blackPoint)
        put("whitePoint", whitePoint)
    }

    // Builds a new instance from the two current values. Both are plain Doubles, so the copy
    // shares no mutable state with the original.
    override fun clone() = WhiteBlackPointFilter(blackPoint, whitePoint)

    companion object {
        @JvmStatic
        @DefaultFactory
        fun default(): WhiteBlackPointFilter = WhiteBlackPointFilter()
    }

}
