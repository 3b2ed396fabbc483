/*
 * Holds the Code 128 scan settings on top of the shared one-dimensional barcode options, and
 * converts them to and from a map, a JSON object and an Android Parcel. JSON input becomes a map
 * first and then goes through the map constructor. Output goes back through toJson with a "_type"
 * tag. clone, equals and hashCode cover the same seven fields. writeToParcel and CREATOR must keep
 * one field order, or values come back in the wrong slots.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration
import annotations.ApiModel
import json.JsonMapConverter

import org.json.JSONObject

/**
 * Configuration to scan Code 128 barcodes.
 *
 * @property gs1Handling Defines how GS1 barcodes are handled. Default: [Gs1Handling.PARSE].
 * @property minimumTextLength The minimum text length of the barcode's content. Default: 1.
 * @property maximumTextLength The maximum text length of the barcode's content. Default: 0.
 */
@ApiModel
data class BarcodeFormatCode128Configuration(
        override var regexFilter: String = "",
        override var minimumSizeScore: Double = 0.0,
        override var addAdditionalQuietZone: Boolean = false,
        override var minimum1DQuietZoneSize: Int = 6,
        var gs1Handling: Gs1Handling = Gs1Handling.PARSE,
        var minimumTextLength: Int = 1,
        var maximumTextLength: Int = 0
) : BarcodeFormatOneDConfigurationBase(), Parcelable {

    // JSON
    override val _type: String = "BarcodeFormatCode128Configuration"
    /**
     * Any missing key falls back to the same default the primary constructor uses. A key that is
     * present with a null or wrongly typed value fails its cast and throws. Numbers are taken as
     * Number, so a JSON integer such as 3 still becomes the Double 3.0.
     */
    constructor(source: Map<String, Any?>) : this(
            regexFilter = source.getOrDefault("regexFilter", "") as String,
            minimumSizeScore = (source.getOrDefault("minimumSizeScore", 0.0) as Number).toDouble(),
            addAdditionalQuietZone = source.getOrDefault("addAdditionalQuietZone", false) as Boolean,
            minimum1DQuietZoneSize = (source.getOrDefault("minimum1DQuietZoneSize", 6) as Number).toInt(),
            gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE,
            minimumTextLength = (source.getOrDefault("minimumTextLength", 1) as Number).toInt(),
            maximumTextLength = (source.getOrDefault("maximumTextLength", 0) as Number).toInt()
    )

    /**
     * Parsing happens entirely in the map constructor, so JSON input gets the same defaults and
     * casts.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * The config argument is not read here. The output always contains the "_type" key plus all
     * seven fields.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
            put("regexFilter", regexFilter)
            put("minimumSizeScore", minimumSizeScore)
            put("addAdditionalQuietZone", addAdditionalQuietZone)
            put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
            // The enum is written through its own toJson, and the map constructor reads it back
            // with Gs1Handling.fromJson.
            put("gs1Handling", gs1Handling.toJson())
            put("minimumTextLength", minimumTextLength)
            put("maximumTextLength", maximumTextLength)
        }
    }

    // Clone
    override fun clone(): BarcodeFormatCode128Configuration = BarcodeFormatCode128Configuration(
            regexFilter = regexFilter,
            minimumSizeScore = minimumSizeScore,
            addAdditionalQuietZone = addAdditionalQuietZone,
            minimum1DQuietZoneSize = minimum1DQuietZoneSize,
            gs1Handling = gs1Handling,
            minimumTextLength = minimumTextLength,
            maximumTextLength = maximumTextLength
    )

    // Hash- and Equalable
    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash. For
        // example, an Int field such as minimumTextLength 1 contributes its value 1.
        var result = regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + minimum1DQuietZoneSize.hashCode()
        result = 31 * result + gs1Handling.hashCode()
        result = 31 * result + minimumTextLength.hashCode()
        result = 31 * result + maximumTextLength.hashCode()
        return result
    }
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is BarcodeFormatCode128Configuration -> return false
            else -> {
                if (regexFilter != other.regexFilter) return false
                // compareTo is used instead of == so that two NaN values count as equal and 0.0
                // differs from -0.0. This matches Double.hashCode and keeps equals consistent with
                // hashCode.
                if (minimumSizeScore.compareTo(other.minimumSizeScore) != 0) return false
                if (addAdditionalQuietZone != other.addAdditionalQuietZone) return false
                if (minimum1DQuietZoneSize != other.minimum1DQuietZoneSize) return false
                if (gs1Handling != other.gs1Handling) return false
                if (minimumTextLength != other.minimumTextLength) return false
                if (maximumTextLength != other.maximumTextLength) return false
                return true
            }
        }
    }

    // Parcelable
    override fun describeContents() = 0
    /**
     * The write order here must stay exactly the read order in createFromParcel. The Boolean is
     * written as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(regexFilter)
        dest.writeDouble(minimumSizeScore)
        dest.writeInt(if (addAdditionalQuietZone) 1 else 0)
        dest.writeInt(minimum1DQuietZoneSize)
        // The enum travels by its constant name, so renaming a constant breaks reading parcels
        // written under the old name.
        dest.writeString(gs1Handling.name)
        dest.writeInt(minimumTextLength)
        dest.writeInt(maximumTextLength)
    }
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatCode128Configuration> =
                object : Parcelable.Creator<BarcodeFormatCode128Configuration> {
                    // Any nonzero Int reads back as true. A null string in the parcel makes the !!
                    // throw.
                    override fun createFromParcel(source: Parcel): BarcodeFormatCode128Configuration =
                            BarcodeFormatCode128Configuration(
                                    regexFilter = source.readString()!!,
                                    minimumSizeScore = source.readDouble(),
                                    addAdditionalQuietZone = source.readInt() != 0,
                                    minimum1DQuietZoneSize = source.readInt(),
                                    gs1Handling = Gs1Handling.valueOf(source.readString()!!),
                                    minimumTextLength = source.readInt(),
                                    maximumTextLength = source.readInt()
                            )

                    // Creates an array with every slot null, which the Parcelable framework fills
                    // in later.
                    override fun newArray(size: Int): Array<BarcodeFormatCode128Configuration?> = arrayOfNulls(size)
                }

        /**
         * Repeats the primary constructor's defaults by hand, so a changed default must be changed
         * here, in the primary constructor and in the map constructor.
         */
        @JvmStatic
        fun default() = BarcodeFormatCode128Configuration(
                regexFilter = "",
                minimumSizeScore = 0.0,
                addAdditionalQuietZone = false,
                minimum1DQuietZoneSize = 6,
                gs1Handling = Gs1Handling.PARSE,
                minimumTextLength = 1,
                maximumTextLength = 0
        )
    }
}
