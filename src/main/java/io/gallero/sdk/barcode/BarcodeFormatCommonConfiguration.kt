/*
 * Holds barcode-reading settings that apply together to a chosen list of barcode formats. It can
 * be built from defaults, from a map, from a JSONObject, or from an Android Parcel, and it can be
 * written back out to JSON or to a Parcel. The map constructor reads the same keys that toJson
 * writes, so a JSON round trip keeps every field. writeToParcel and Creator.createFromParcel must
 * handle the fields in the same order. equals, hashCode and clone are written by hand and cover
 * the same ten fields.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Common settings applied to a list of barcode formats.
 */
public data class BarcodeFormatCommonConfiguration(
    /**
     * Default: empty string
     */
    public override var regexFilter: String = "",

    /**
     * Default: 0.0
     */
    public override var minimumSizeScore: Double = 0.0,

    /**
     * Default: false
     */
    public override var addAdditionalQuietZone: Boolean = false,

    /**
     * Default: 6
     */
    public var minimum1DQuietZoneSize: Int = 6,

    /**
     * Default: false
     */
    public var stripCheckDigits: Boolean = false,

    /**
     * Default: 1
     */
    public var minimumTextLength: Int = 1,

    /**
     * Default: 0
     */
    public var maximumTextLength: Int = 0,

    /**
     * Configure how GS1 (e.g. GS1-128) barcodes should be handled.
     * Default: PARSE
     * @see Gs1Handling
     */
    public var gs1Handling: Gs1Handling = Gs1Handling.PARSE,

    /**
     * Default: true
     */
    public var strictMode: Boolean = true,

    /**
     * Barcode formats that the common configuration should apply to.
     */
    public var formats: List<BarcodeFormat> = listOf(
        BarcodeFormat.AZTEC,
        BarcodeFormat.CODABAR,
        BarcodeFormat.CODE_39,
        BarcodeFormat.CODE_93,
        BarcodeFormat.CODE_128,
        BarcodeFormat.DATA_MATRIX,
        BarcodeFormat.DATABAR,
        BarcodeFormat.DATABAR_EXPANDED,
        BarcodeFormat.DATABAR_LIMITED,
        BarcodeFormat.EAN_13,
        BarcodeFormat.EAN_8,
        BarcodeFormat.ITF,
        BarcodeFormat.MICRO_QR_CODE,
        BarcodeFormat.PDF_417,
        BarcodeFormat.QR_CODE,
        BarcodeFormat.UPC_A,
        BarcodeFormat.UPC_E
    )
) : BarcodeFormatConfigurationBase(), Parcelable {

    /**
     * Each key is optional, and a missing key takes the same default as the primary constructor.
     * Numeric values are read through Number, so a stored Int or Double both work, for example 0.5
     * for minimumSizeScore or 6.0 for minimum1DQuietZoneSize, which becomes 6. A key that is
     * present but holds null or a value of the wrong type throws at the cast instead of falling
     * back to the default. The names in formats go through BarcodeFormat.fromJson one by one, in
     * order.
     */
    constructor(source: Map<String, Any>) : this(
        regexFilter = if (source.containsKey("regexFilter")) (source["regexFilter"] as String) else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) (source["addAdditionalQuietZone"] as Boolean) else false,
        minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
        stripCheckDigits = if (source.containsKey("stripCheckDigits")) (source["stripCheckDigits"] as Boolean) else false,
        minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 1,
        maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
        gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE,
        strictMode = if (source.containsKey("strictMode")) (source["strictMode"] as Boolean) else true,
        formats = if (source.containsKey("formats")) (source["formats"] as List<Any?>).map { BarcodeFormat.fromJson(it as String) }.toMutableList() else listOf(
            BarcodeFormat.AZTEC,
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.DATABAR,
            BarcodeFormat.DATABAR_EXPANDED,
            BarcodeFormat.DATABAR_LIMITED,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.ITF,
            BarcodeFormat.MICRO_QR_CODE,
            BarcodeFormat.PDF_417,
            BarcodeFormat.QR_CODE,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E
        )
    )

    /**
     * Converts the JSONObject to a map and reuses the map constructor, so defaults and cast
     * failures behave the same as there.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Matches the "_type" value that toJson writes.
     */
    override val _type: String = "BarcodeFormatCommonConfiguration"

    /**
     * Compares every field in the same set that hashCode uses. minimumSizeScore uses compareTo
     * rather than ==, so NaN equals NaN, and 0.0 and -0.0 count as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeFormatCommonConfiguration) return false
        if(this.regexFilter != other.regexFilter) return false
        if(this.minimumSizeScore.compareTo(other.minimumSizeScore) != 0) return false
        if(this.addAdditionalQuietZone != other.addAdditionalQuietZone) return false
        if(this.minimum1DQuietZoneSize != other.minimum1DQuietZoneSize) return false
        if(this.stripCheckDigits != other.stripCheckDigits) return false
        if(this.minimumTextLength != other.minimumTextLength) return false
        if(this.maximumTextLength != other.maximumTextLength) return false
        if(this.gs1Handling != other.gs1Handling) return false
        if(this.strictMode != other.strictMode) return false
        if(this.formats != other.formats) return false
        return true
    }

    /**
     * Combines the same fields that equals checks, using a multiplier of 31 per step.
     * Double.hashCode is bit-based, so it agrees with the compareTo check in equals.
     */
    override fun hashCode(): Int {
        var result = this.regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + minimum1DQuietZoneSize.hashCode()
        result = 31 * result + stripCheckDigits.hashCode()
        result = 31 * result + minimumTextLength.hashCode()
        result = 31 * result + maximumTextLength.hashCode()
        result = 31 * result + gs1Handling.hashCode()
        result = 31 * result + strictMode.hashCode()
        result = 31 * result + formats.hashCode()
        return result
    }

    /**
     * copy gives formats a new list instance, so the clone does not share a list object with this
     * instance. The other fields are primitives, a String or an enum.
     */
    override fun clone(): BarcodeFormatCommonConfiguration {
        return copy(formats = formats.map { it })
    }

    /**
     * Writes each field under the key that the map constructor reads. Enums are written through
     * their toJson form.
     */
    @Throws(JSONException::class)
    override fun toJson(configuration: ToJsonConfiguration): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("_type", "BarcodeFormatCommonConfiguration")
        jsonObject.put("regexFilter", regexFilter)
        jsonObject.put("minimumSizeScore", minimumSizeScore)
        jsonObject.put("addAdditionalQuietZone", addAdditionalQuietZone)
        jsonObject.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
        jsonObject.put("stripCheckDigits", stripCheckDigits)
        jsonObject.put("minimumTextLength", minimumTextLength)
        jsonObject.put("maximumTextLength", maximumTextLength)
        jsonObject.put("gs1Handling", gs1Handling.toJson())
        jsonObject.put("strictMode", strictMode)
        // Keeps the order of formats, and the map constructor reads the array back in that same
        // order.
        jsonObject.put("formats", JSONArray().apply {
            formats.forEach { put(it.toJson()) }
        })
        return jsonObject
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the positional read order in Creator.createFromParcel, so adding or
     * moving a field means changing both places. Booleans are written as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(regexFilter)
        out.writeDouble(minimumSizeScore)
        out.writeInt(if(addAdditionalQuietZone) 1 else 0)
        out.writeInt(minimum1DQuietZoneSize)
        out.writeInt(if(stripCheckDigits) 1 else 0)
        out.writeInt(minimumTextLength)
        out.writeInt(maximumTextLength)
        // Enums go into the parcel by constant name and are read back with valueOf, so the name
        // must match on both sides.
        out.writeString(gs1Handling.name)
        out.writeInt(if(strictMode) 1 else 0)
        // The count comes before the names so the reader knows how many strings to read.
        out.writeInt(formats.size)
        formats.forEach { out.writeString(it.name) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatCommonConfiguration> = Creator()

        /**
         * Returns a new instance with every default, the same as calling the no-argument
         * constructor.
         */
        @JvmStatic
        fun default(): BarcodeFormatCommonConfiguration {
            return BarcodeFormatCommonConfiguration()
        }
    }

    class Creator : Parcelable.Creator<BarcodeFormatCommonConfiguration> {
        override fun createFromParcel(parcel: Parcel): BarcodeFormatCommonConfiguration {
            // The arguments are positional and are read in the exact order that writeToParcel
            // wrote them. The formats count drives a range: a count of 3 gives 1..3 and three
            // reads, and a count of 0 gives the empty range 1..0 and an empty list.
            return BarcodeFormatCommonConfiguration(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                Gs1Handling.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                (1..parcel.readInt()).map { BarcodeFormat.valueOf(parcel.readString()!!) }
            )
        }

        /**
         * Used by Android when it rebuilds arrays of this type; every slot starts as null.
         */
        override fun newArray(size: Int): Array<BarcodeFormatCommonConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
