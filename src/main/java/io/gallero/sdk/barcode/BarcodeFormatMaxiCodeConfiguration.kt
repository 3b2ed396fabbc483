package io.gallero.sdk.barcode

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

/** MaxiCode recognition module configuration. */
@Parcelize
data class BarcodeFormatMaxiCodeConfiguration(

    /** Regular expression the text of recognized barcodes is filtered by. */
    override var regexFilter: String = "",

    /** The minimum size of the barcode in the image. */
    override var minimumSizeScore: Double = 0.0,

    /** Adds an additional quiet zone around the barcode. */
    override var addAdditionalQuietZone: Boolean = false

) : BarcodeFormatTwoDConfigurationBase(), Parcelable {
    /** Type descriptor written to JSON. */
    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatMaxiCodeConfiguration"

    /** Constructs the configuration from the Map object built from JSON. */
    constructor(source: Map<String, Any?>) : this(
        regexFilter = if (source.containsKey("regexFilter")) (source["regexFilter"] as String) else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) (source["addAdditionalQuietZone"] as Boolean) else false
    )

    /** Constructs the configuration from a JSON object. */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    /** Make a deep copy of the current barcode format configuration. */
    override fun clone(): BarcodeFormatMaxiCodeConfiguration {
        
        // All fields are immutable String, Double and Boolean values, so copying them is enough
        // for an independent copy.
        return( BarcodeFormatMaxiCodeConfiguration(
            regexFilter = this.regexFilter,
            minimumSizeScore = this.minimumSizeScore,
            addAdditionalQuietZone = this.addAdditionalQuietZone
        )
        )
    }

    /** Serializes the configuration to a JSON object. */
    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        // Keys match those the Map constructor reads, so a config rebuilt from this output has the
        // same field values; a renamed key would fall back to its default on reload.
        val json = JSONObject()
        json.put("_type", _type)
        json.put("regexFilter", regexFilter)
        // org.json rejects NaN and infinite doubles, so such a score makes this throw
        // JSONException.
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
        return( json )
    }

    companion object {
        /** Default factory method of the configuration object. */
        @JvmStatic
        fun default(): BarcodeFormatMaxiCodeConfiguration {
            // Same as the no-argument constructor: empty filter, score 0.0, no extra quiet zone.
            return( BarcodeFormatMaxiCodeConfiguration() )
        }
    }
}
