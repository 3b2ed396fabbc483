/*
 * Holds the three settings of one four-state barcode format and moves them between a string-keyed
 * map, a JSONObject and an Android Parcel. The JSONObject constructor turns its input into a map,
 * and the map constructor takes each key only when it is present, otherwise using the same default
 * as the primary constructor. toJson writes those three keys plus a type tag, and writeToParcel
 * writes the fields in exactly the order CREATOR reads them back.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import json.JsonObjectFactory

/**
 * Configuration of the USPS Intelligent Mail barcode format.
 */
@ApiModel
data class BarcodeFormatUspsIntelligentMailConfiguration(

    override var regexFilter: String = "",

    override var minimumSizeScore: Double = 0.0,

    override var addAdditionalQuietZone: Boolean = false,

    ) : BarcodeFormatFourStateConfigurationBase(), Parcelable {

    /**
     * Written by toJson under the "_type" key so readers of the JSON can tell which configuration
     * class produced it.
     */
    override val _type: String = "BarcodeFormatUSPSIntelligentMailConfiguration"

    /**
     * A key that is present but holds a value of another type fails its cast with
     * ClassCastException. minimumSizeScore goes through Number, so an Int such as 1 becomes 1.0.
     */
    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    constructor(source: Map<String, Any>) : this(
        regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Returns a new instance with the same three values, so changing the copy's var fields leaves
     * this one alone.
     */
    override fun clone(): BarcodeFormatUspsIntelligentMailConfiguration =
        BarcodeFormatUspsIntelligentMailConfiguration(regexFilter, minimumSizeScore, addAdditionalQuietZone)

    override fun toJson(config: ToJsonConfiguration): JSONObject =
        JsonObjectFactory.create(config, "config", "_type", _type).apply {
            put("regexFilter", regexFilter) //type: kotlin.String
            put("minimumSizeScore", minimumSizeScore) //type: kotlin.Double
            put("addAdditionalQuietZone", addAdditionalQuietZone) //type: kotlin.Boolean
        }

    override fun describeContents(): Int = 0

    /**
     * Order is string, double, int; createFromParcel must read in the same order or the fields get
     * mixed up.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(regexFilter)
        dest.writeDouble(minimumSizeScore)
        // The Boolean is stored as 1 or 0 and read back as readInt() != 0.
        dest.writeInt(if (addAdditionalQuietZone) 1 else 0)
    }

    companion object {
        @JvmStatic
        fun default_(): BarcodeFormatUspsIntelligentMailConfiguration = BarcodeFormatUspsIntelligentMailConfiguration()

        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeFormatUspsIntelligentMailConfiguration> {
            // readString()!! throws if the parcel holds a null string; writeToParcel always writes
            // the non-null regexFilter.
            override fun createFromParcel(parcel: Parcel) = BarcodeFormatUspsIntelligentMailConfiguration(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<BarcodeFormatUspsIntelligentMailConfiguration?> =
                arrayOfNulls(size)
        }
    }
}
