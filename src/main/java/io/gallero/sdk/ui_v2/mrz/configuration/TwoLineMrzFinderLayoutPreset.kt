/*
 * Holds the two sample MRZ text lines and the finder aspect ratio for the two-line MRZ finder
 * overlay, and converts them to and from JSON. A JSONObject is turned into a map and handed to the
 * map constructor, which uses the same defaults as the primary constructor for any missing key.
 * toJson writes the three values plus a _type tag, and clone copies them into a new instance.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.toMap

import kotlin.jvm.Throws

import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

/**
 * Configuration for the two-line MRZ finder overlay.
 *
 * @property mrzTextLine1 sample first line of the two-line MRZ
 * @property mrzTextLine2 sample second line of the two-line MRZ
 * @property adjustedFinderAspectRatio aspect ratio of the finder overlay
 */
@Parcelize
data class TwoLineMrzFinderLayoutPreset(
    var mrzTextLine1: String = "I<USASMITH<<JACK<<<<<<<<<<<<<<<<<<<<",

    var mrzTextLine2: String = "2342353464USA9602300M2904076<<<<<<<2",

    val adjustedFinderAspectRatio: Double = 5.390625,
) : MrzFinderLayoutPreset(), Parcelable {

    companion object {
        @JvmStatic
        fun default(): TwoLineMrzFinderLayoutPreset {
            return TwoLineMrzFinderLayoutPreset()
        }
    }

    @Suppress("unused")
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * A present key must hold a String, or a Number for the ratio; a null or differently typed
     * value makes the cast throw instead of falling back to the default. Any Number is accepted
     * for the ratio, so an Int 5 becomes 5.0.
     */
    constructor(map: Map<String, Any?>) : this(
        mrzTextLine1 = if (map.containsKey("mrzTextLine1")) {
            map["mrzTextLine1"] as String
        } else {
            "I<USASMITH<<JACK<<<<<<<<<<<<<<<<<<<<"
        },
        mrzTextLine2 = if (map.containsKey("mrzTextLine2")) {
            map["mrzTextLine2"] as String
        } else {
            "2342353464USA9602300M2904076<<<<<<<2"
        },
        adjustedFinderAspectRatio = if (map.containsKey("adjustedFinderAspectRatio")) {
            (map["adjustedFinderAspectRatio"] as Number).toDouble()
        } else {
            5.390625
        },
    )

    /**
     * This value must stay equal to the _type string written in toJson.
     */
    override val _type: String = "TwoLineMRZFinderLayoutPreset"

    /**
     * Strings and Double are immutable, so reassigning a var on the copy leaves the original
     * unchanged.
     */
    override fun clone(): TwoLineMrzFinderLayoutPreset {
        return TwoLineMrzFinderLayoutPreset(
            mrzTextLine1 = this.mrzTextLine1,
            mrzTextLine2 = this.mrzTextLine2,
            adjustedFinderAspectRatio = this.adjustedFinderAspectRatio
        )
    }

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "TwoLineMRZFinderLayoutPreset")
        json.put("mrzTextLine1", mrzTextLine1)
        json.put("mrzTextLine2", mrzTextLine2)
        json.put("adjustedFinderAspectRatio", adjustedFinderAspectRatio)
        return json
    }

}
