/*
 * Holds the settings for one-dimensional barcode detection and converts them to and from a
 * string-keyed map, JSON and an Android Parcel. The map constructor is the central reader: the
 * JSONObject constructor turns its input into a map and hands it over, and each absent key falls
 * back to the same default as the primary constructor. toJson writes those same keys back plus a
 * "_type" tag. writeToParcel and CREATOR.createFromParcel must use one fixed field order, with
 * enums carried by their name. clone builds a new instance with a fresh formats list.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONObject
import factory.DefaultFactory

/**
 * As a data class, equals, hashCode and copy cover only the constructor properties, so _type,
 * which is declared in the body, takes no part in equality.
 */
@ApiModel
data class BarcodeFormatCommonOneDConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    /**
     * Defines the minimum size quiet zone on both vertical sides of the barcode in case `addAdditionalQuietZone` is True.
     */
    var minimum1DQuietZoneSize: Int = 6,
    /**
     * Defines if the check digit is stripped from the result text for barcode formats
     * which store the check digit in their result text.
     */
    var stripCheckDigits: Boolean = false,
    /**
     * Defines the minimum length for the barcode after potentially stripping check digits and other data
     * from the text to get the final text.
     */
    var minimumTextLength: Int = 1,
    /**
     * Defines the maximum length for the barcode after potentially stripping check digits and other data
     * from the text to get the final text.
     */
    var maximumTextLength: Int = 0,
    /**
     * Defines how GS1 codes should be treated.
     */
    var gs1Handling: Gs1Handling = Gs1Handling.PARSE,
    /**
     * List of barcode formats for which related detection is active
     */
    var formats: List<BarcodeFormat> = listOf(
        BarcodeFormat.CODABAR,
        BarcodeFormat.CODE_11,
        BarcodeFormat.CODE_25,
        BarcodeFormat.CODE_32,
        BarcodeFormat.CODE_39,
        BarcodeFormat.CODE_93,
        BarcodeFormat.CODE_128,
        BarcodeFormat.DATABAR,
        BarcodeFormat.DATABAR_EXPANDED,
        BarcodeFormat.DATABAR_LIMITED,
        BarcodeFormat.EAN_8,
        BarcodeFormat.EAN_13,
        BarcodeFormat.IATA_2_OF_5,
        BarcodeFormat.INDUSTRIAL_2_OF_5,
        BarcodeFormat.ITF,
        BarcodeFormat.MSI_PLESSEY,
        BarcodeFormat.PHARMA_CODE,
        BarcodeFormat.PZN_7,
        BarcodeFormat.PZN_8,
        BarcodeFormat.UPC_A,
        BarcodeFormat.UPC_E
    )
) : BarcodeFormatConfigurationBase(), Parcelable {

    /**
     * Only an absent key gives the default. A key that is present but holds null or a value of the
     * wrong type makes its cast throw. Numeric fields accept any Number, so 6.0 becomes 6 through
     * toInt, and 2.9 is truncated to 2.
     */
    @Suppress("DuplicatedCode", "UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
        minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
        stripCheckDigits = if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false,
        minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 1,
        maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
        gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE,
        formats = if (source.containsKey("formats")) (source["formats"] as List<Any?>).map { BarcodeFormat.fromJson(it as String) }.toList() else listOf(
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_11,
            BarcodeFormat.CODE_25,
            BarcodeFormat.CODE_32,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.DATABAR,
            BarcodeFormat.DATABAR_EXPANDED,
            BarcodeFormat.DATABAR_LIMITED,
            BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13,
            BarcodeFormat.IATA_2_OF_5,
            BarcodeFormat.INDUSTRIAL_2_OF_5,
            BarcodeFormat.ITF,
            BarcodeFormat.MSI_PLESSEY,
            BarcodeFormat.PHARMA_CODE,
            BarcodeFormat.PZN_7,
            BarcodeFormat.PZN_8,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E
        )
    )

    /**
     * Sharing the map constructor gives JSON input the same defaults and casts. For the cast of
     * "formats" to succeed, toMap must yield that array as a List.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The keys written here match the ones the map constructor reads. Enums are written through
     * their own toJson, and formats becomes a JSONArray in list order.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "BarcodeFormatCommonOneDConfiguration")

        json.put("regexFilter", regexFilter)
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)

        json.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
        json.put("stripCheckDigits", stripCheckDigits)
        json.put("minimumTextLength", minimumTextLength)
        json.put("maximumTextLength", maximumTextLength)
        json.put("gs1Handling", gs1Handling.toJson())
        json.put("formats", JSONArray().apply { formats.forEach { put(it.toJson()) } })

        return json
    }

    /**
     * Holds the same tag string that toJson writes under "_type".
     */
    override val _type: String = "BarcodeFormatCommonOneDConfiguration"

    override fun describeContents() = 0

    /**
     * Booleans are written as 1 or 0, and the formats list as its size followed by each name. The
     * order must match createFromParcel exactly, so a new field has to go in the same position in
     * both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(regexFilter)
        parcel.writeDouble(minimumSizeScore)
        parcel.writeInt(if (addAdditionalQuietZone) 1 else 0)

        parcel.writeInt(minimum1DQuietZoneSize)
        parcel.writeInt(if (stripCheckDigits) 1 else 0)
        parcel.writeInt(minimumTextLength)
        parcel.writeInt(maximumTextLength)
        parcel.writeString(gs1Handling.name)

        parcel.writeInt(formats.size)
        formats.forEach { parcel.writeString(it.name) }
    }
    companion object {
        @DefaultFactory
        @JvmStatic
        fun default(): BarcodeFormatCommonOneDConfiguration {
            return BarcodeFormatCommonOneDConfiguration()
        }
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<BarcodeFormatCommonOneDConfiguration> =
            object : android.os.Parcelable.Creator<BarcodeFormatCommonOneDConfiguration> {
                // Reads fields in the order writeToParcel wrote them, and a nonzero int becomes
                // true. For formats, the count is read once as the range bound, and one name is
                // then read per element, so a count of 2 reads two strings. A null string fails
                // the !! check, and an unknown name makes valueOf throw IllegalArgumentException.
                override fun createFromParcel(parcel: Parcel): BarcodeFormatCommonOneDConfiguration {
                    return BarcodeFormatCommonOneDConfiguration(
                        regexFilter = parcel.readString()!!,
                        minimumSizeScore = parcel.readDouble(),
                        addAdditionalQuietZone = parcel.readInt() != 0,

                        minimum1DQuietZoneSize = parcel.readInt(),
                        stripCheckDigits = parcel.readInt() != 0,
                        minimumTextLength = parcel.readInt(),
                        maximumTextLength = parcel.readInt(),
                        gs1Handling = Gs1Handling.valueOf(parcel.readString()!!),
                        formats = (0 until parcel.readInt()).map { BarcodeFormat.valueOf(parcel.readString()!!) }
                    )
                }

                // Returns an array of the requested size with every slot null, as the
                // Parcelable.Creator contract expects.
                override fun newArray(size: Int): Array<BarcodeFormatCommonOneDConfiguration?> {
                    return arrayOfNulls(size)
                }
            }

    }

    /**
     * All scalar and enum fields are copied as they are, while formats.map builds a new list
     * holding the same enum elements, so the clone never shares the original's list instance.
     */
    override fun clone() = BarcodeFormatCommonOneDConfiguration(
        regexFilter = regexFilter,
        minimumSizeScore = minimumSizeScore,
        addAdditionalQuietZone = addAdditionalQuietZone,
        minimum1DQuietZoneSize = minimum1DQuietZoneSize,
        stripCheckDigits = stripCheckDigits,
        minimumTextLength = minimumTextLength,
        maximumTextLength = maximumTextLength,
        gs1Handling = gs1Handling,
        formats = formats.map { it }
    )
}
