/*
 * Holds the Code 93 barcode settings and converts them between four forms: a map or JSON object
 * read by the secondary constructors, JSON written by toJson, an Android Parcel written by
 * writeToParcel and read back by CREATOR, and a copy made by clone. The Parcel writer and reader
 * must keep the same field order and types, with each boolean sent as an int. When a key is
 * missing, the map constructor uses the same default as the primary constructor, so a partial
 * source still gives a complete object.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import json.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

@ApiModel
data class BarcodeFormatCode93Configuration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    override var minimum1DQuietZoneSize: Int = 6,
    /**
     * Whether check digits are stripped from the results.
     */
    var stripCheckDigits: Boolean = false,
    /**
     * Minimum result text length.
     */
    var minimumTextLength: Int = 1,
    /**
     * Maximum result text length.
     */
    var maximumTextLength: Int = 0,
) : BarcodeFormatOneDConfigurationBase(), Parcelable {

    /**
     * Fixed type tag; toJson writes the same literal under "_type".
     */
    override val _type: String = "BarcodeFormatCode93Configuration"

    companion object {
        /**
         * Returns a new instance with every constructor default, the same as calling the
         * no-argument constructor.
         */
        @JvmStatic
        fun default() = BarcodeFormatCode93Configuration()

        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeFormatCode93Configuration> {
            // Reads values in exactly the order writeToParcel writes them: string, double, flag,
            // int, flag, int, int. Any nonzero flag becomes true, and the !! throws if the string
            // comes back null.
            override fun createFromParcel(parcel: Parcel) = BarcodeFormatCode93Configuration(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
            )

            override fun newArray(size: Int): Array<BarcodeFormatCode93Configuration?> =
                arrayOfNulls(size)
        }
    }

    /**
     * A missing key takes the default, but a key that is present with a null or wrongly typed
     * value throws on the cast. Numeric keys accept any Number and are narrowed, so 6.9 given for
     * minimum1DQuietZoneSize becomes 6.
     */
    constructor(source: Map<String, Any>) :
        this(
            regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
            minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
            addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
            minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
            stripCheckDigits = if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false,
            minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 1,
            maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
        )

    /**
     * Turns the JSON into a map and passes it to the map constructor, so the same defaults and
     * cast rules apply.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The config argument is never read. Keys match those the map constructor reads, so the output
     * can be fed back through the JSON constructor.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "BarcodeFormatCode93Configuration")
        json.put("regexFilter", regexFilter)
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
        json.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
        json.put("stripCheckDigits", stripCheckDigits)
        json.put("minimumTextLength", minimumTextLength)
        json.put("maximumTextLength", maximumTextLength)
        return json
    }

    override fun toString(): String {
        return "BarcodeFormatCode93Configuration(" +
            "regexFilter=$regexFilter, " +
            "minimumSizeScore=$minimumSizeScore, " +
            "addAdditionalQuietZone=$addAdditionalQuietZone, " +
            "minimum1DQuietZoneSize=$minimum1DQuietZoneSize, " +
            "stripCheckDigits=$stripCheckDigits, " +
            "minimumTextLength=$minimumTextLength, " +
            "maximumTextLength=$maximumTextLength)"
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as 1 or 0. Changing the order here without changing createFromParcel
     * would shift every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(regexFilter)
        out.writeDouble(minimumSizeScore)
        out.writeInt(if (addAdditionalQuietZone) 1 else 0)
        out.writeInt(minimum1DQuietZoneSize)
        out.writeInt(if (stripCheckDigits) 1 else 0)
        out.writeInt(minimumTextLength)
        out.writeInt(maximumTextLength)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeFormatCode93Configuration) {
            return false
        }
        if (regexFilter != other.regexFilter) {
            return false
        }
        // Compares the doubles with compareTo rather than ==.
        if (minimumSizeScore.compareTo(other.minimumSizeScore) != 0) {
            return false
        }
        if (addAdditionalQuietZone != other.addAdditionalQuietZone) {
            return false
        }
        if (minimum1DQuietZoneSize != other.minimum1DQuietZoneSize) {
            return false
        }
        if (stripCheckDigits != other.stripCheckDigits) {
            return false
        }
        if (minimumTextLength != other.minimumTextLength) {
            return false
        }
        return (maximumTextLength == other.maximumTextLength)
    }

    /**
     * Combines the same seven fields that equals checks, using the multiplier 31, so equal objects
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var result = regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + minimum1DQuietZoneSize.hashCode()
        result = 31 * result + stripCheckDigits.hashCode()
        result = 31 * result + minimumTextLength.hashCode()
        result = 31 * result + maximumTextLength.hashCode()
        return result
    }

    /**
     * Passes all seven values by position, so they must follow the primary constructor's parameter
     * order.
     */
    override fun clone(): BarcodeFormatCode93Configuration =
        BarcodeFormatCode93Configuration(regexFilter,minimumSizeScore,addAdditionalQuietZone,minimum1DQuietZoneSize,stripCheckDigits,minimumTextLength,maximumTextLength)

}
