/*
 * Holds two integer memory-consumption figures for images and converts them to and from a
 * JSONObject, a String-keyed map and an Android Parcel. JSON input is turned into a map and passed
 * to the map constructor, so both sources default missing keys the same way. toJson writes the
 * same two keys back out.
 */
package io.gallero.sdk.core

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import json.JsonMapConverter
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject
import json.JsonObjectFactory

@ApiModel
data class ImageProfile(
        var bitmapMemoryConsumption: Int = 0,
        var hibernationMemoryConsumption: Int = 0
) : Parcelable {
    /**
     * Returns a new instance with the same two values. Both fields are var, so changing the clone
     * leaves the original unchanged.
     */
    fun clone(): ImageProfile = ImageProfile(bitmapMemoryConsumption, hibernationMemoryConsumption)

    @Throws(JSONException::class)
    fun toJson(
            configuration: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        // The object comes from JsonObjectFactory, built from the configuration and the "config"
        // tag. Both fields are then added under the keys that the map constructor reads back.
        val wrapped = JsonObjectFactory.create(configuration, "config")
        wrapped.put("bitmapMemoryConsumption", bitmapMemoryConsumption)
        wrapped.put("hibernationMemoryConsumption", hibernationMemoryConsumption)
        return wrapped
    }

    /**
     * Writes the fields in a fixed order. CREATOR.createFromParcel must read them in the same
     * order, or the two values are swapped.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(bitmapMemoryConsumption)
        out.writeInt(hibernationMemoryConsumption)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmStatic
        fun default(): ImageProfile {
            // Both fields default to 0.
            return ImageProfile()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ImageProfile> = object : Parcelable.Creator<ImageProfile> {
            override fun createFromParcel(parcel: Parcel): ImageProfile {
                val bitmapMemoryConsumption = parcel.readInt()
                val hibernationMemoryConsumption = parcel.readInt()
                return ImageProfile(bitmapMemoryConsumption, hibernationMemoryConsumption)
            }

            override fun newArray(size: Int): Array<ImageProfile?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The map constructor converts each value with Number.toInt(), so a JSON value of 2.9 becomes
     * 2.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Missing keys fall back to 0; present values must be numbers.
    constructor(source: Map<String, Any>) : this(
            if (source.containsKey("bitmapMemoryConsumption")) (source["bitmapMemoryConsumption"] as Number).toInt() else 0,
            if (source.containsKey("hibernationMemoryConsumption")) (source["hibernationMemoryConsumption"] as Number).toInt() else 0)

}
