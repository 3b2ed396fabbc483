/*
 * Holds the PDF417 reading options and converts them to and from map or JSON form. The map
 * constructor reads each key only when it is present and otherwise uses the primary-constructor
 * default. toJson writes the same key names back, so its output can be read into an equal object.
 * clone, equals and hashCode all cover the same five fields, and _type is left out of them.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration of the PDF417 barcode format.
 */
@Parcelize
data class BarcodeFormatPdf417Configuration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    var gs1Handling: Gs1Handling = Gs1Handling.PARSE,
    var strictMode: Boolean = true
) : BarcodeFormatTwoDConfigurationBase(), Parcelable {
    /**
     * Marked ignored on parcel, so it is not written to the parcel; the initializer sets it again
     * on every new instance instead.
     */
    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatPDF417Configuration"

    /** Reads the values from [source]; missing keys fall back to the defaults. */
    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
        if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE,
        if (source.containsKey("strictMode")) source["strictMode"] as Boolean else true
    )

    /**
     * Delegates to the map constructor, so keys missing from the JSON get the same defaults.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Builds a new instance from the current values, so later writes to the copy's var fields
     * leave this object unchanged.
     */
    override fun clone(): BarcodeFormatPdf417Configuration = BarcodeFormatPdf417Configuration(
        regexFilter,
        minimumSizeScore,
        addAdditionalQuietZone,
        gs1Handling,
        strictMode
    )

    override fun toJson(configuration: ToJsonConfiguration): JSONObject =
        JSONObject().also {
            it.put("_type", "BarcodeFormatPDF417Configuration")
            it.put("regexFilter", regexFilter)
            it.put("minimumSizeScore", minimumSizeScore)
            it.put("addAdditionalQuietZone", addAdditionalQuietZone)
            it.put("gs1Handling", gs1Handling.toJson())
            it.put("strictMode", strictMode)
        }

    override fun hashCode(): Int {
        var result = regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + gs1Handling.hashCode()
        result = 31 * result + strictMode.hashCode()
        return result
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches the
     * Double.hashCode used in hashCode, so equal objects always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeFormatPdf417Configuration) return false
        if (regexFilter != other.regexFilter) return false
        if (java.lang.Double.compare(minimumSizeScore, other.minimumSizeScore) != 0) return false
        if (addAdditionalQuietZone != other.addAdditionalQuietZone) return false
        if (gs1Handling != other.gs1Handling) return false
        if (strictMode != other.strictMode) return false
        return true
    }

    companion object {
        @JvmStatic
        fun default(): BarcodeFormatPdf417Configuration = BarcodeFormatPdf417Configuration()
    }
}
