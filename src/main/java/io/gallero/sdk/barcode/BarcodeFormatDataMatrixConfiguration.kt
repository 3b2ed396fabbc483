/*
 * Holds the settings for one 2D barcode format and converts them between three forms: Kotlin
 * objects, maps or JSON, and Android parcels. The map constructor (reached directly or through the
 * JSONObject constructor) builds an instance, and toJson writes the four fields back out.
 * writeToParcel and Creator carry an instance across process boundaries. Defaults are repeated in
 * the primary and map constructors, so both must change together.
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
data class BarcodeFormatDataMatrixConfiguration(
        override var regexFilter: String = "",
        override var minimumSizeScore: Double = 0.0,
        override var addAdditionalQuietZone: Boolean = false,
        var gs1Handling: Gs1Handling = Gs1Handling.PARSE
) : BarcodeFormatTwoDConfigurationBase(), Parcelable {
        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<BarcodeFormatDataMatrixConfiguration> = Creator()

                @JvmStatic
                fun default() = BarcodeFormatDataMatrixConfiguration()
        }

        override val _type = "BarcodeFormatDataMatrixConfiguration"

        /**
         * A missing key falls back to the primary constructor's default, while a key present with
         * a null or wrongly typed value throws on the cast. minimumSizeScore accepts any Number,
         * so an integer 1 becomes 1.0.
         */
        @Suppress("unused")constructor(source: Map<String,Any?>) : this(
                regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String
                                                else "",
                minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble()
                                                else 0.0,
                addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean
                                                else false,
                gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String)
                                                else Gs1Handling.PARSE
        )

        @Throws(JSONException::class)
        @Suppress("unused")constructor(json: JSONObject) : this(source =  JsonMapConverter.toMap(json))

        @Throws(JSONException::class)
        override fun toJson(configuration: ToJsonConfiguration): JSONObject {
                val json = JsonObjectFactory.create(configuration, "config", "_type", "BarcodeFormatDataMatrixConfiguration")

                json.put("regexFilter", regexFilter)
                json.put("minimumSizeScore", minimumSizeScore)
                json.put("addAdditionalQuietZone", addAdditionalQuietZone)
                // Here the enum is written through toJson, but the parcel stores its name instead.
                json.put("gs1Handling", this.gs1Handling.toJson())

                return json
        }

        /**
         * The clone is a separate instance whose fields are all immutable values, so changes to
         * one do not reach the other.
         */
        override fun clone() = copy()

        override fun describeContents(): Int = 0

	/**
	 * The write order must mirror the reads in createFromParcel, because the parcel keeps no field
	 * names. The Boolean is stored as 1 or 0.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(this.regexFilter)
		out.writeDouble(this.minimumSizeScore)
		out.writeInt(if (this.addAdditionalQuietZone) 1 else 0)
		out.writeString(this.gs1Handling.name)
        }

	class Creator : Parcelable.Creator<BarcodeFormatDataMatrixConfiguration> {
		/**
		 * The !! calls depend on writeToParcel never writing a null string. valueOf throws for a
		 * name that is not a Gs1Handling constant.
		 */
		override fun createFromParcel(parcel: Parcel): BarcodeFormatDataMatrixConfiguration = BarcodeFormatDataMatrixConfiguration(regexFilter = parcel.readString()!!, minimumSizeScore = parcel.readDouble(), addAdditionalQuietZone = parcel.readInt() != 0, gs1Handling = Gs1Handling.valueOf(parcel.readString()!!))

		override fun newArray(size: Int): Array<BarcodeFormatDataMatrixConfiguration?> = arrayOfNulls(size)
	}
}
