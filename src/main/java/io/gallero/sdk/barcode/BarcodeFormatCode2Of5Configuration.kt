package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject
import json.JsonObjectFactory

/**
 * This object holds properties for configuring and constraining detection of Code 2 of 5 barcodes.
 *
 * Default values are set to [BarcodeFormatCode2Of5Configuration.default]
 * @param stripCheckDigits indicates whether check digits should be removed after a successful read. Defaults to `false`.
 * @param minimumTextLength specifies the minimum number of characters required to decode. Defaults to `1`.
 * @param maximumTextLength specifies the maximum number of characters allowed to decode. Defaults to `0`.
 * @param iata2of5 indicates if the detection of IATA 2 of 5 variant is enabled. Defaults to `true`
 * @param code25 indicates if the detection of Code 25 variant is enabled. Defaults to `false`
 * @param industrial2of5 indicates if the detection of Industrial 2 of 5 variant is enabled. Defaults to `true`
 * @param useIATA2OF5Checksum indicates whether the IATA 2 of 5 checksum is used. Defaults to `true`
 */
@ApiModel
data class BarcodeFormatCode2Of5Configuration(
        override var regexFilter: String = "",
        override var minimumSizeScore: Double = 0.0,
        override var addAdditionalQuietZone: Boolean = false,
        override var minimum1DQuietZoneSize: Int = 6,
        var stripCheckDigits: Boolean = false,
        var minimumTextLength: Int = 1,
        var maximumTextLength: Int = 0,
        var iata2of5: Boolean = true,
        var code25: Boolean = false,
        var industrial2of5: Boolean = true,
        var useIATA2OF5Checksum: Boolean = true
) : BarcodeFormatOneDConfigurationBase(), Parcelable {

    /**
     * Keep this tag identical to the type string passed to createJsonHeaderObj in toJson, so both
     * name the same type.
     */
    override val _type: String = "BarcodeFormatCode2Of5Configuration"

    companion object {
        /**
         * Default configuration for 2 of 5 configurations
         */
        @JvmStatic
        fun default(): BarcodeFormatCode2Of5Configuration = BarcodeFormatCode2Of5Configuration()

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatCode2Of5Configuration> = Creator()
    }

    class Creator : Parcelable.Creator<BarcodeFormatCode2Of5Configuration> {
        /**
         * Reads the fields in the same order writeToParcel writes them. regexFilter is always
         * written from a non-null String, so the !! holds for parcels produced by writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = BarcodeFormatCode2Of5Configuration(
                regexFilter = parcel.readString()!!,
                minimumSizeScore = parcel.readDouble(),
                addAdditionalQuietZone = parcel.readInt() != 0,
                minimum1DQuietZoneSize = parcel.readInt(),
                stripCheckDigits = parcel.readInt() != 0,
                minimumTextLength = parcel.readInt(),
                maximumTextLength = parcel.readInt(),
                iata2of5 = parcel.readInt() != 0,
                code25 = parcel.readInt() != 0,
                industrial2of5 = parcel.readInt() != 0,
                useIATA2OF5Checksum = parcel.readInt() != 0
        )

        /**
         * Parcelable.Creator requires a typed array of the given size. The elements start as null
         * and are filled in by the caller.
         */
        override fun newArray(size: Int) = arrayOfNulls<BarcodeFormatCode2Of5Configuration>(size)
    }

    /**
     * Creates the configuration from a map; missing keys take the default values.
     *
     * @param source map of property names to values
     */
    constructor(source: Map<String, Any>) : this(
            regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
            minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
            addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
            minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
            stripCheckDigits = if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false,
            minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 1,
            maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
            iata2of5 = if (source.containsKey("iata2of5")) source["iata2of5"] as Boolean else true,
            code25 = if (source.containsKey("code25")) source["code25"] as Boolean else false,
            industrial2of5 = if (source.containsKey("industrial2of5")) source["industrial2of5"] as Boolean else true,
            useIATA2OF5Checksum = if (source.containsKey("useIATA2OF5Checksum")) source["useIATA2OF5Checksum"] as Boolean else true
    )

    /**
     * Creates the configuration from a JSON object.
     *
     * @param json org.json.JSONObject holding the configuration
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
            JsonMapConverter.toMap(json)
    )

    /**
     * Creates a copy of current configuration object
     */
    override fun clone(): BarcodeFormatCode2Of5Configuration =
            BarcodeFormatCode2Of5Configuration(this.regexFilter, this.minimumSizeScore, this.addAdditionalQuietZone,
                    this.minimum1DQuietZoneSize, this.stripCheckDigits, this.minimumTextLength, this.maximumTextLength,
                    this.iata2of5, this.code25, this.industrial2of5, this.useIATA2OF5Checksum)

    /**
     * 0 means the parcel holds no file descriptors, since every field is a primitive or a String.
     */
    override fun describeContents(): Int = 0

    /**
     * Parcel fields are positional, so this write order must match the read order in
     * Creator.createFromParcel exactly. Adding, removing or reordering a field on one side alone
     * shifts every later value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(regexFilter)
        writeDouble(minimumSizeScore)
        // Parcel has no boolean write here, so flags travel as 1 or 0. On read, any nonzero int
        // becomes true, so true is written as 1 and read back as true.
        writeInt(if (addAdditionalQuietZone) 1 else 0)
        writeInt(minimum1DQuietZoneSize)
        writeInt(if (stripCheckDigits) 1 else 0)
        writeInt(minimumTextLength)
        writeInt(maximumTextLength)
        writeInt(if (iata2of5) 1 else 0)
        writeInt(if (code25) 1 else 0)
        writeInt(if (industrial2of5) 1 else 0)
        writeInt(if (useIATA2OF5Checksum) 1 else 0)
    }

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JsonObjectFactory.create(config, "config", "_type", "BarcodeFormatCode2Of5Configuration")
        // These keys must match the names the map constructor reads. A renamed key there silently
        // falls back to its default instead of failing.
        json.put("regexFilter", this.regexFilter)
        json.put("minimumSizeScore", this.minimumSizeScore)
        json.put("addAdditionalQuietZone", this.addAdditionalQuietZone)
        json.put("minimum1DQuietZoneSize", this.minimum1DQuietZoneSize)
        json.put("stripCheckDigits", this.stripCheckDigits)
        json.put("minimumTextLength", this.minimumTextLength)
        json.put("maximumTextLength", this.maximumTextLength)
        json.put("iata2of5", this.iata2of5)
        json.put("code25", this.code25)
        json.put("industrial2of5", this.industrial2of5)
        json.put("useIATA2OF5Checksum", this.useIATA2OF5Checksum)
        return json
    }

}
