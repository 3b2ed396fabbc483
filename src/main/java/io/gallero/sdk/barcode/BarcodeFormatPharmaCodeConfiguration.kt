/*
 * Holds the settings for a one-dimensional barcode format and converts them between a key-value
 * map or JSON object, an output JSON object, and an Android Parcel. Input from a map or JSON goes
 * through the map constructor, which falls back to the primary constructor's defaults for any
 * missing key. writeToParcel and CREATOR must keep the same field order, because Parcel reads are
 * positional. equals, hashCode, clone and toString each list the same seven fields by hand, so a
 * new field has to be added to every one of them as well as to toJson and both parcel paths.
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
data class BarcodeFormatPharmaCodeConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    override var minimum1DQuietZoneSize: Int = 6,
    var minimumValue: Int = 16,
    var allowNarrowBarsOnly: Boolean = false,
    var allowWideBarsOnly: Boolean = false
) : BarcodeFormatOneDConfigurationBase(), Parcelable {

    override val _type: String = "BarcodeFormatPharmaCodeConfiguration"

    /**
     * A key is read only when present; otherwise the value is the primary constructor's default. A
     * null or wrongly typed value makes the cast throw. Numbers are taken as Number, so an Integer
     * or a Long is accepted for any numeric field; for example, minimumSizeScore given as 1
     * becomes 1.0. A "_type" entry is not read.
     */
    constructor(source: Map<String, Any>) : this(
        regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
        minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
        minimumValue = if (source.containsKey("minimumValue")) (source["minimumValue"] as Number).toInt() else 16,
        allowNarrowBarsOnly = if (source.containsKey("allowNarrowBarsOnly")) source["allowNarrowBarsOnly"] as Boolean else false,
        allowWideBarsOnly = if (source.containsKey("allowWideBarsOnly")) source["allowWideBarsOnly"] as Boolean else false
    )

    /**
     * Converts the JSON object to a map and delegates, so the same defaults and cast failures
     * apply.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())


    /**
     * _type is written as a literal that must match the _type property; each other key matches the
     * name the map constructor reads. config is not consulted.
     */
    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "BarcodeFormatPharmaCodeConfiguration")
        json.put("regexFilter", regexFilter)
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
        json.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
        json.put("minimumValue", minimumValue)
        json.put("allowNarrowBarsOnly", allowNarrowBarsOnly)
        json.put("allowWideBarsOnly", allowWideBarsOnly)
        return json
    }

    /**
     * Every field is a primitive or an immutable String, so the new instance shares no mutable
     * state with this one.
     */
    override fun clone(): BarcodeFormatPharmaCodeConfiguration =
        BarcodeFormatPharmaCodeConfiguration(
            regexFilter = regexFilter,
            minimumSizeScore = minimumSizeScore,
            addAdditionalQuietZone = addAdditionalQuietZone,
            minimum1DQuietZoneSize = minimum1DQuietZoneSize,
            minimumValue = minimumValue,
            allowNarrowBarsOnly = allowNarrowBarsOnly,
            allowWideBarsOnly = allowWideBarsOnly
        )

    override fun describeContents() = 0

    /**
     * Folds the fields in declaration order with the multiplier 31, adding the Int fields
     * directly. Any field compared in equals must also be mixed in here.
     */
    override fun hashCode(): Int {
        var result = regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + minimum1DQuietZoneSize
        result = 31 * result + minimumValue
        result = 31 * result + allowNarrowBarsOnly.hashCode()
        result = 31 * result + allowWideBarsOnly.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is BarcodeFormatPharmaCodeConfiguration) return false
        other.let { that ->
            if (this.regexFilter != that.regexFilter) return false
            // The Double is compared with compareTo rather than ==.
            if (this.minimumSizeScore.compareTo(that.minimumSizeScore) != 0) return false
            if (this.addAdditionalQuietZone != that.addAdditionalQuietZone) return false
            if (this.minimum1DQuietZoneSize != that.minimum1DQuietZoneSize) return false
            if (this.minimumValue != that.minimumValue) return false
            if (this.allowNarrowBarsOnly != that.allowNarrowBarsOnly) return false
            if (this.allowWideBarsOnly != that.allowWideBarsOnly) return false
            return true
        }
    }

    override fun toString(): String {
        return "BarcodeFormatPharmaCodeConfiguration(regexFilter=$regexFilter, " +
                "minimumSizeScore=$minimumSizeScore, " +
                "addAdditionalQuietZone=$addAdditionalQuietZone, " +
                "minimum1DQuietZoneSize=$minimum1DQuietZoneSize, " +
                "minimumValue=$minimumValue, " +
                "allowNarrowBarsOnly=$allowNarrowBarsOnly, " +
                "allowWideBarsOnly=$allowWideBarsOnly)"
    }

    /**
     * Booleans are written as 1 or 0 ints. The write order is the read order createFromParcel
     * depends on.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(regexFilter)
        writeDouble(minimumSizeScore)
        writeInt(if (addAdditionalQuietZone) 1 else 0)
        writeInt(minimum1DQuietZoneSize)
        writeInt(minimumValue)
        writeInt(if (allowNarrowBarsOnly) 1 else 0)
        writeInt(if (allowWideBarsOnly) 1 else 0)
    }

    companion object {
        /**
         * Produces an all-defaults instance, for example minimumValue 16 and
         * minimum1DQuietZoneSize 6.
         */
        @DefaultFactory
        @JvmStatic
        fun default() = BarcodeFormatPharmaCodeConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatPharmaCodeConfiguration> = object : Parcelable.Creator<BarcodeFormatPharmaCodeConfiguration> {
            // Reads fields in the order writeToParcel wrote them, and any nonzero int becomes
            // true. The !! throws if the parcel holds a null string for regexFilter.
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                BarcodeFormatPharmaCodeConfiguration(
                    regexFilter = readString()!!,
                    minimumSizeScore = readDouble(),
                    addAdditionalQuietZone = readInt() != 0,
                    minimum1DQuietZoneSize = readInt(),
                    minimumValue = readInt(),
                    allowNarrowBarsOnly = readInt() != 0,
                    allowWideBarsOnly = readInt() != 0
                )
            }

            // Supplies the null-filled typed array that Parcel needs for arrays of this type.
            override fun newArray(size: Int) = arrayOfNulls<BarcodeFormatPharmaCodeConfiguration>(size)
        }
    }
}
