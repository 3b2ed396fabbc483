package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * A barcode scanning configuration for the Code-11 scanning.
 */
@ApiModel
data class BarcodeFormatCode11Configuration(
    /**
     * @suppress
     */
    override var regexFilter: String = "",

    /**
     * Minimum needed size score for the detected symbols.
     * Default 0
     */
    override var minimumSizeScore: Double = 0.0,

    /**
     * Add additional quiet zone around the detection result.
     * The default is false.
     */
    override var addAdditionalQuietZone: Boolean = false,

    /**
     * Sets the minimum 1D quiet zone size which allows the barcode to pass.
     * The default is 6.
     */
    override var minimum1DQuietZoneSize: Int = 6,

    /**
     * @suppress
     */
    var stripCheckDigits: Boolean = false,

    /**
     * The minimal number that determines the minimal length of all allowed text encoded in the barcode.
     * For example, if this property is set to 2, then all the barcode that has an encoded text length less then 2
     * will be ignored.
     */
    var minimumTextLength: Int = 1,

    /**
     * The maximal number that determines the maximal length of all allowed text encoded in the barcode.
     * For example, if this property is set to 2, then all the barcode that has an encoded text length longer then 2
     * will be ignored.
     */
    var maximumTextLength: Int = 0,

    /**
     * Validate the checksum character of barcode value.
     */
    var checksum: Boolean = true,
) : BarcodeFormatOneDConfigurationBase(), Parcelable {
    /**
     * @suppress
     */
    override val _type: String = "BarcodeFormatCode11Configuration"

    /**
     * @suppress
     */
    override fun clone(): BarcodeFormatCode11Configuration = BarcodeFormatCode11Configuration(
        regexFilter = regexFilter,
        minimumSizeScore = minimumSizeScore,
        addAdditionalQuietZone = addAdditionalQuietZone,
        minimum1DQuietZoneSize = minimum1DQuietZoneSize,
        stripCheckDigits = stripCheckDigits,
        minimumTextLength = minimumTextLength,
        maximumTextLength = maximumTextLength,
        checksum = checksum,
    )

    /**
     * A missing key falls back to the same default as the primary constructor, e.g. no
     * "minimum1DQuietZoneSize" gives 6. Any Number is accepted and converted, so 6.9 becomes 6. A
     * present key with a null or wrongly typed value throws instead of defaulting.
     */
    constructor(source: Map<String, Any>) : this(
        regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
        minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
        stripCheckDigits = if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false,
        minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 1,
        maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
        checksum = if (source.containsKey("checksum")) source["checksum"] as Boolean else true,
    )

    /**
     * Goes through the map constructor, so JSON input gets the same defaults and casts.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * @suppress
     */
    override fun toJson(configuration: ToJsonConfiguration): JSONObject {
        // Keys match those the map constructor reads, so toJson output parsed back through the
        // JSONObject constructor gives equal field values.
        val json = JSONObject()
        // The type tag matches _type, so a reader can pick this subclass before reading the
        // fields.
        json.put("_type", "BarcodeFormatCode11Configuration")
        json.put("regexFilter", regexFilter)
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
        json.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
        json.put("stripCheckDigits", stripCheckDigits)
        json.put("minimumTextLength", minimumTextLength)
        json.put("maximumTextLength", maximumTextLength)
        json.put("checksum", checksum)
        return json
    }


    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    /**
     * Fields are written in a fixed order that createFromParcel reads back one for one, so adding,
     * removing or reordering a field here needs the same change there. Booleans go out as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(regexFilter)
        out.writeDouble(minimumSizeScore)
        out.writeInt(if (addAdditionalQuietZone) 1 else 0)
        out.writeInt(minimum1DQuietZoneSize)
        out.writeInt(if (stripCheckDigits) 1 else 0)
        out.writeInt(minimumTextLength)
        out.writeInt(maximumTextLength)
        out.writeInt(if (checksum) 1 else 0)
    }

    class Creator : Parcelable.Creator<BarcodeFormatCode11Configuration> {
        override fun createFromParcel(parcel: Parcel) : BarcodeFormatCode11Configuration {
            // Reads mirror writeToParcel's order exactly. Any nonzero int counts as true.
            // regexFilter is a non-null String when written, so readString() returns non-null
            // here.
            return BarcodeFormatCode11Configuration(
                regexFilter = parcel.readString()!!,
                minimumSizeScore = parcel.readDouble(),
                addAdditionalQuietZone = parcel.readInt() != 0,
                minimum1DQuietZoneSize = parcel.readInt(),
                stripCheckDigits = parcel.readInt() != 0,
                minimumTextLength = parcel.readInt(),
                maximumTextLength = parcel.readInt(),
                checksum = parcel.readInt() != 0,
            )
        }

        /**
         * Entries start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<BarcodeFormatCode11Configuration?> = arrayOfNulls(size)
    }

    /**
     * @suppress
     */
    companion object {
        /** @suppress */
        @JvmField
        public val CREATOR: Parcelable.Creator<BarcodeFormatCode11Configuration> = Creator()

        /**
         * @suppress
         */
        @DefaultFactory
        @JvmStatic
        fun default(): BarcodeFormatCode11Configuration = BarcodeFormatCode11Configuration()
    }
}
