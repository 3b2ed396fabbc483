/*
 * Holds the settings for Japan Post barcodes, namely a regex filter, a minimum size score and the
 * additional quiet zone flag, and converts them to and from JSON maps and Android Parcels. Missing
 * JSON keys fall back to the primary constructor defaults. The Parcel read order in Creator
 * mirrors writeToParcel field by field.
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

/** Configuration for the Japan Post barcode format. */
@ApiModel
data class BarcodeFormatJapanPostConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
) : BarcodeFormatFourStateConfigurationBase(), Parcelable {

    override val _type: String = "BarcodeFormatJapanPostConfiguration"

    constructor(jsonObject: JSONObject): this(
        JsonMapConverter.toMap(jsonObject)
    )

    /**
     * A present key with a value of the wrong type throws ClassCastException instead of using the
     * default. minimumSizeScore accepts any Number, so an integer 1 becomes 1.0.
     */
    constructor(js: Map<String, Any>): this(
        regexFilter = if (js.containsKey("regexFilter")) js["regexFilter"] as String else "",
        minimumSizeScore = if (js.containsKey("minimumSizeScore")) (js["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (js.containsKey("addAdditionalQuietZone")) (js["addAdditionalQuietZone"] as Boolean) else false,
    )

    override fun clone(): BarcodeFormatJapanPostConfiguration =
        BarcodeFormatJapanPostConfiguration(regexFilter, minimumSizeScore, addAdditionalQuietZone)

    override fun toJson(options: ToJsonConfiguration): JSONObject =
        JsonObjectFactory.create(options, "config", "_type", _type).apply {

            put("regexFilter", regexFilter)
            put("minimumSizeScore", minimumSizeScore)
            put("addAdditionalQuietZone", addAdditionalQuietZone)

        }

    override fun describeContents(): Int = 0

    /**
     * The three values are written in the order Creator reads them back, so any added field needs
     * the same position in both places.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(regexFilter)
        out.writeDouble(minimumSizeScore)
        out.writeInt(if (addAdditionalQuietZone) 1 else 0)
    }

    class Creator : Parcelable.Creator<BarcodeFormatJapanPostConfiguration> {
        /**
         * The Boolean comes back from an Int, so any nonzero value is read as true, and
         * readString()!! throws if a null string was stored.
         */
        override fun createFromParcel(`in`: Parcel) = BarcodeFormatJapanPostConfiguration(
            regexFilter = `in`.readString()!!,
            minimumSizeScore = `in`.readDouble(),
            addAdditionalQuietZone = `in`.readInt() != 0,
        )

        override fun newArray(size: Int): Array<BarcodeFormatJapanPostConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatJapanPostConfiguration> = Creator()

        @DefaultFactory
        @JvmStatic
        fun default(): BarcodeFormatJapanPostConfiguration = BarcodeFormatJapanPostConfiguration()
    }
}
