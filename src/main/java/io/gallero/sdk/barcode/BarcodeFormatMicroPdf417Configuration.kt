package io.gallero.sdk.barcode

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

/** MicroPDF417 recognition module configuration. */
@Parcelize
data class BarcodeFormatMicroPdf417Configuration(

    /** Regular expression the text of recognized barcodes is filtered by. */
    override var regexFilter: String = "",

    /** The minimum size of the barcode in the image. */
    override var minimumSizeScore: Double = 0.0,

    /** Adds an additional quiet zone around the barcode. */
    override var addAdditionalQuietZone: Boolean = false,

    /** Specifies how the result should be parsed when GS1 structure is present. */
    var gs1Handling: Gs1Handling = Gs1Handling.PARSE,

    /** Enable strict mode. */
    var strictMode:Boolean = true

) : BarcodeFormatTwoDConfigurationBase(), Parcelable {
    /** Type descriptor written to JSON. */
    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatMicroPDF417Configuration"

    /** Constructs the configuration from the Map object built from JSON. */
    constructor(source: Map<String, Any?>) : this(
        regexFilter = if (source.containsKey("regexFilter")) (source["regexFilter"] as String) else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) (source["addAdditionalQuietZone"] as Boolean) else false,
                gs1Handling = if(source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String)
        else Gs1Handling.PARSE,
            strictMode = if (source.containsKey("strictMode")) (source["strictMode"] as Boolean) else true
    )

    /** Constructs the configuration from a JSON object. */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    /** Make a deep copy of the current barcode format configuration. */
    override fun clone(): BarcodeFormatMicroPdf417Configuration {
        
        // gs1Handling is copied by reference; the other fields are immutable values.
        return( BarcodeFormatMicroPdf417Configuration(
            regexFilter = this.regexFilter,
            minimumSizeScore = this.minimumSizeScore,
            addAdditionalQuietZone = this.addAdditionalQuietZone,
            gs1Handling = this.gs1Handling,
                 strictMode = this.strictMode
        )
        )
    }

    /** Serializes the configuration to a JSON object. */
    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        // Keys mirror the ones the Map constructor reads; an absent key there yields the default,
        // so renaming one here silently resets that field on reload.
        val json = JSONObject()
        // The tag spells "PDF417" in upper case, unlike the class name; code matching on the type
        // string must use this spelling.
        json.put("_type", _type)
        json.put("regexFilter", regexFilter)
        // org.json rejects NaN and infinite doubles, so such a score makes this throw
        // JSONException.
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
        // Written through toJson so the Map constructor can restore it with Gs1Handling.fromJson.
        json.put("gs1Handling", gs1Handling.toJson())
        json.put("strictMode", strictMode)
        return( json )
    }

    companion object {
        /** Default factory method of the configuration object. */
        @JvmStatic
        fun default(): BarcodeFormatMicroPdf417Configuration {
            // Unlike MaxiCode, the defaults here also parse GS1 content and turn strict mode on.
            return( BarcodeFormatMicroPdf417Configuration() )
        }
    }
}
