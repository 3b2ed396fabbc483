/*
 * Holds the settings for one 1D barcode format and converts them between three forms: Kotlin
 * objects, maps or JSON, and Android parcels. The map constructor (the JSONObject constructor
 * first turns the JSONObject into a map) builds an instance, and toJson writes the same five
 * fields back out. writeToParcel and Creator carry an instance across process boundaries. Defaults
 * appear both in the primary constructor and in the map constructor, so changing one default means
 * changing the other to match.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject
import json.JsonMapConverter
import json.JsonObjectFactory

@ApiModel
data class BarcodeFormatDataBarLimitedConfiguration(
        override var regexFilter: String = "",
        override var minimumSizeScore: Double = 0.0,
        override var addAdditionalQuietZone: Boolean = false,
        override var minimum1DQuietZoneSize: Int = 6,
        var gs1Handling: Gs1Handling = Gs1Handling.PARSE
) : BarcodeFormatOneDConfigurationBase(), Parcelable {
        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<BarcodeFormatDataBarLimitedConfiguration> = Creator()

                @JvmStatic
                fun default() = BarcodeFormatDataBarLimitedConfiguration()
        }

        override val _type = "BarcodeFormatDataBarLimitedConfiguration"

        /**
         * Each key is optional, and a missing key gives the same default as the primary
         * constructor. A key that is present with a null or wrongly typed value fails its cast and
         * throws. Numbers are read through Number, so an integer 0 in the map still gives 0.0 for
         * minimumSizeScore, and 6.7 for minimum1DQuietZoneSize truncates to 6.
         */
        @Suppress("unused")constructor(source: Map<String,Any?>) : this(
                regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String
                                                else "",
                minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble()
                                                else 0.0,
                addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean
                                                else false,
                minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt()
                                                else 6,
                gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String)
                                                else Gs1Handling.PARSE
        )

        @Throws(JSONException::class)
        @Suppress("unused")constructor(json: JSONObject) : this(source =  JsonMapConverter.toMap(json))

        @Throws(JSONException::class)
        override fun toJson(configuration: ToJsonConfiguration): JSONObject {
                val json = JsonObjectFactory.create(configuration, "config", "_type", "BarcodeFormatDataBarLimitedConfiguration")

                json.put("regexFilter", regexFilter)
                json.put("minimumSizeScore", minimumSizeScore)
                json.put("addAdditionalQuietZone", addAdditionalQuietZone)
                json.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
                // In JSON the enum is written through its toJson form, whereas the parcel stores
                // its constant name.
                json.put("gs1Handling", this.gs1Handling.toJson())

                return json
        }

        /**
         * copy() returns a new instance, and every field holds an immutable value, so setting a
         * var on the clone leaves the original unchanged.
         */
        override fun clone() = copy()

        override fun describeContents(): Int = 0

	/**
	 * A parcel holds no field names, so this write order must match the read order in
	 * createFromParcel exactly. The Boolean is stored as 1 or 0.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(this.regexFilter)
		out.writeDouble(this.minimumSizeScore)
		out.writeInt(if (this.addAdditionalQuietZone) 1 else 0)
		out.writeInt(this.minimum1DQuietZoneSize)
		out.writeString(this.gs1Handling.name)
        }

	class Creator : Parcelable.Creator<BarcodeFormatDataBarLimitedConfiguration> {
		/**
		 * readString()!! depends on writeToParcel never writing null. valueOf throws if the stored
		 * name matches no Gs1Handling constant.
		 */
		override fun createFromParcel(parcel: Parcel): BarcodeFormatDataBarLimitedConfiguration = BarcodeFormatDataBarLimitedConfiguration(regexFilter = parcel.readString()!!, minimumSizeScore = parcel.readDouble(), addAdditionalQuietZone = parcel.readInt() != 0, minimum1DQuietZoneSize = parcel.readInt(), gs1Handling = Gs1Handling.valueOf(parcel.readString()!!))

		override fun newArray(size: Int): Array<BarcodeFormatDataBarLimitedConfiguration?> = arrayOfNulls(size)
	}
}
