/*
 * Carries DataBar settings for a one-dimensional barcode format and converts them between a
 * string-keyed map or JSONObject (read by the secondary constructors), a JSONObject written by
 * toJson, and an Android Parcel. Every path carries the same five values. Missing map keys fall
 * back to the primary constructor's defaults. The parcel path works only because writeToParcel and
 * createFromParcel handle the fields in one fixed order.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

@ApiModel
data class BarcodeFormatDataBarConfiguration(

        override var regexFilter: String = "",

        override var minimumSizeScore: Double = 0.0,

        override var addAdditionalQuietZone: Boolean = false,

        override var minimum1DQuietZoneSize: Int = 6,

        /**
         * Defines GS1 handling for DataBar code in this configuration.
         */
        public var gs1Handling: Gs1Handling = Gs1Handling.PARSE

) : BarcodeFormatOneDConfigurationBase(), Parcelable {

    /**
     * Type tag; toJson writes the same literal under "_type".
     */
    override val _type = "BarcodeFormatDataBarConfiguration"

    /**
     * Each key is optional and falls back to the primary default. Numbers are cast through Number
     * so either JSON form fits, e.g. minimumSizeScore 1 becomes 1.0 and minimum1DQuietZoneSize 6.0
     * becomes 6. A present key holding the wrong type throws on the cast.
     */
    constructor(source: Map<String, Any>) : this(
            regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
            minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
            addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
            minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
            gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE
    )

    constructor(json: JSONObject) : this(json.toMap() as Map<String, Any>)

    /**
     * Writes the type tag plus all five fields; gs1Handling goes out in its toJson form rather
     * than its enum name.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", "BarcodeFormatDataBarConfiguration")
            put("regexFilter", regexFilter)
            put("minimumSizeScore", minimumSizeScore)
            put("addAdditionalQuietZone", addAdditionalQuietZone)
            put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
            put("gs1Handling", gs1Handling.toJson())
        }
    }

    override fun clone(): BarcodeFormatDataBarConfiguration = BarcodeFormatDataBarConfiguration(
            regexFilter,
            minimumSizeScore,
            addAdditionalQuietZone,
            minimum1DQuietZoneSize,
            gs1Handling
    )

    override fun describeContents() = 0

    /**
     * Write order is the contract with createFromParcel: the boolean goes out as 1 or 0, and
     * gs1Handling as its enum constant name.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(regexFilter)
        writeDouble(minimumSizeScore)
        writeInt(if (addAdditionalQuietZone) 1 else 0)
        writeInt(minimum1DQuietZoneSize)
        writeString(gs1Handling.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeFormatDataBarConfiguration> {
            // Reads in exactly the write order; any non-zero int counts as true, and valueOf
            // throws for an unknown constant name.
            override fun createFromParcel(parcel: Parcel) = BarcodeFormatDataBarConfiguration(
                    regexFilter = parcel.readString()!!,
                    minimumSizeScore = parcel.readDouble(),
                    addAdditionalQuietZone = parcel.readInt() != 0,
                    minimum1DQuietZoneSize = parcel.readInt(),
                    gs1Handling = Gs1Handling.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<BarcodeFormatDataBarConfiguration>(size)
        }

        /**
         * Instance with every default: empty regexFilter, score 0.0, no added quiet zone, quiet
         * zone size 6 and PARSE handling.
         */
        @JvmStatic
        @DefaultFactory
        fun default(): BarcodeFormatDataBarConfiguration = BarcodeFormatDataBarConfiguration()
    }
}
