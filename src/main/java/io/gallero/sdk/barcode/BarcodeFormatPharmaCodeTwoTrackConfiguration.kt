/*
 * Holds the settings for a barcode format built on the four-state configuration base, and converts
 * them between a key-value map or JSON object, an output JSON object, and an Android Parcel. The
 * map constructor fills any missing key with the primary constructor's default, including
 * minimumValue 364. The field order in writeToParcel must match the order CREATOR reads. equals,
 * hashCode, clone and toString each list the same four fields by hand.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONException
import org.json.JSONObject

import annotations.ApiModel
import json.toMap
import factory.DefaultFactory

@ApiModel
data class BarcodeFormatPharmaCodeTwoTrackConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    var minimumValue: Int = 364
) : BarcodeFormatFourStateConfigurationBase(), Parcelable {

    override val _type: String = "BarcodeFormatPharmaCodeTwoTrackConfiguration"

    /**
     * A key is read only when present; otherwise the value is the primary constructor's default. A
     * null or mistyped value makes the cast throw. Numeric values are accepted as any Number; for
     * example, a Long 500 for minimumValue becomes the Int 500.
     */
    constructor(source: Map<String, Any>) : this(
        regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
        minimumValue = if (source.containsKey("minimumValue")) (source["minimumValue"] as Number).toInt() else 364
    )

    /**
     * Converts the JSON object to a map and delegates to the map constructor, so the same defaults
     * and casts apply.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())


    /**
     * The _type literal must match the _type property; the other keys are the names the map
     * constructor reads. config is unused.
     */
    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "BarcodeFormatPharmaCodeTwoTrackConfiguration")
        json.put("regexFilter", regexFilter)
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
        json.put("minimumValue", minimumValue)
        return json
    }

    /**
     * Copies every field into a new instance; all of them are primitives or an immutable String.
     */
    override fun clone(): BarcodeFormatPharmaCodeTwoTrackConfiguration =
        BarcodeFormatPharmaCodeTwoTrackConfiguration(
            regexFilter = regexFilter,
            minimumSizeScore = minimumSizeScore,
            addAdditionalQuietZone = addAdditionalQuietZone,
            minimumValue = minimumValue
        )

    override fun describeContents() = 0

    /**
     * Combines the fields in declaration order with the multiplier 31, consistent with the fields
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + minimumValue
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is BarcodeFormatPharmaCodeTwoTrackConfiguration) return false
        other.let { that ->
            if (this.regexFilter != that.regexFilter) return false
            // The Double is compared with compareTo rather than ==.
            if (this.minimumSizeScore.compareTo(that.minimumSizeScore) != 0) return false
            if (this.addAdditionalQuietZone != that.addAdditionalQuietZone) return false
            if (this.minimumValue != that.minimumValue) return false
            return true
        }
    }

    override fun toString(): String {
        return "BarcodeFormatPharmaCodeTwoTrackConfiguration(regexFilter=$regexFilter, " +
                "minimumSizeScore=$minimumSizeScore, " +
                "addAdditionalQuietZone=$addAdditionalQuietZone, " +
                "minimumValue=$minimumValue)"
    }

    /**
     * The Boolean is stored as a 1 or 0 int, and the write order must match createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(regexFilter)
        writeDouble(minimumSizeScore)
        writeInt(if (addAdditionalQuietZone) 1 else 0)
        writeInt(minimumValue)
    }

    companion object {
        @DefaultFactory
        @JvmStatic
        fun default() = BarcodeFormatPharmaCodeTwoTrackConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatPharmaCodeTwoTrackConfiguration> = object : Parcelable.Creator<BarcodeFormatPharmaCodeTwoTrackConfiguration> {
            // Reads fields in the write order, treating any nonzero int as true. The !! throws if
            // regexFilter was parcelled as null.
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                BarcodeFormatPharmaCodeTwoTrackConfiguration(
                    regexFilter = readString()!!,
                    minimumSizeScore = readDouble(),
                    addAdditionalQuietZone = readInt() != 0,
                    minimumValue = readInt()
                )
            }

            // Supplies the null-filled typed array that Parcel needs for arrays of this type.
            override fun newArray(size: Int) = arrayOfNulls<BarcodeFormatPharmaCodeTwoTrackConfiguration>(size)
        }
    }
}
