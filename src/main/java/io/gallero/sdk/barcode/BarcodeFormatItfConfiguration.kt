/*
 * Holds the settings for ITF barcodes and converts them between three forms: a JSON object or
 * string-keyed map, an Android Parcel, and JSON output. JSON input is first turned into a map. Any
 * absent key falls back to the same default as the primary constructor, so an empty map gives the
 * same values as default(). Parcel writing and reading must keep the same field order and types,
 * because values are read back purely by position.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory
import json.JsonObjectFactory

/** Configuration for the ITF barcode format. */
@ApiModel
data class BarcodeFormatItfConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    override var minimum1DQuietZoneSize: Int = 6,
    var minimumTextLength: Int = 1,
    var maximumTextLength: Int = 0,
) : BarcodeFormatOneDConfigurationBase(), Parcelable {

    override val _type: String = "BarcodeFormatITFConfiguration"

    constructor(jsonObject: JSONObject): this(
        JsonMapConverter.toMap(jsonObject)
    )

    /**
     * Each present value is cast directly, so a key holding the wrong type, such as a string for
     * minimumSizeScore, throws ClassCastException. Numbers go through Number, so an integer JSON
     * value still yields a Double, and a fractional size such as 6.7 is truncated to 6.
     */
    constructor(
        js: Map<String, Any>
    ): this(
        regexFilter = if (js.containsKey("regexFilter")) js["regexFilter"] as String else "",
        minimumSizeScore = if (js.containsKey("minimumSizeScore")) (js["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (js.containsKey("addAdditionalQuietZone")) (js["addAdditionalQuietZone"] as Boolean) else false,
        minimum1DQuietZoneSize = if (js.containsKey("minimum1DQuietZoneSize")) (js["minimum1DQuietZoneSize"] as Number).toInt() else 6,
        minimumTextLength = if (js.containsKey("minimumTextLength")) (js["minimumTextLength"] as Number).toInt() else 1,
        maximumTextLength = if (js.containsKey("maximumTextLength")) (js["maximumTextLength"] as Number).toInt() else 0,
    )

    /**
     * Arguments are passed by position, so their order must follow the primary constructor's
     * parameter order.
     */
    override fun clone(): BarcodeFormatItfConfiguration =
        BarcodeFormatItfConfiguration(
            regexFilter,
            minimumSizeScore,
            addAdditionalQuietZone,
            minimum1DQuietZoneSize,
            minimumTextLength,
            maximumTextLength,
        )

    override fun toJson(options: ToJsonConfiguration): JSONObject =
        JsonObjectFactory.create(options, "config", "_type", _type).apply {

            put("regexFilter", regexFilter)
            put("minimumSizeScore", minimumSizeScore)
            put("addAdditionalQuietZone", addAdditionalQuietZone)
            put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
            put("minimumTextLength", minimumTextLength)
            put("maximumTextLength", maximumTextLength)

        }

    override fun describeContents(): Int = 0

    /**
     * The write order here is exactly the read order in Creator.createFromParcel, and the Boolean
     * is stored as 1 or 0 because it is written as an Int.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(regexFilter)
        out.writeDouble(minimumSizeScore)
        out.writeInt(if (addAdditionalQuietZone) 1 else 0)
        out.writeInt(minimum1DQuietZoneSize)
        out.writeInt(minimumTextLength)
        out.writeInt(maximumTextLength)
    }

    class Creator : Parcelable.Creator<BarcodeFormatItfConfiguration> {
        /**
         * Reads follow writeToParcel's order. Any nonzero int becomes true, and readString()!!
         * throws if the string slot holds null.
         */
        override fun createFromParcel(`in`: Parcel) = BarcodeFormatItfConfiguration(
            regexFilter = `in`.readString()!!,
            minimumSizeScore = `in`.readDouble(),
            addAdditionalQuietZone = `in`.readInt() != 0,
            minimum1DQuietZoneSize = `in`.readInt(),
            minimumTextLength = `in`.readInt(),
            maximumTextLength = `in`.readInt(),
        )

        override fun newArray(size: Int): Array<BarcodeFormatItfConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatItfConfiguration> = Creator()

        @DefaultFactory
        @JvmStatic
        fun default(): BarcodeFormatItfConfiguration = BarcodeFormatItfConfiguration()
    }
}
