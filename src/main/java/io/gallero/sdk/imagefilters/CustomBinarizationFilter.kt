/*
 * Holds the settings for a binarization filter (output mode, denoise amount, radius and preset)
 * and moves them between maps, JSON, copies and Android Parcels. JSON is converted to a map and
 * handed to the map constructor. That constructor fills every absent key with the same defaults
 * the primary constructor declares. Enums travel through fromJson and toJson in JSON but as
 * constant names in a Parcel, and writeToParcel and the Creator must list the four fields in the
 * same order.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject
import androidx.annotation.NonNull
import factory.DefaultFactory

@ApiModel
data class CustomBinarizationFilter(
    @NonNull var outputMode: OutputMode = OutputMode.BINARY,
    var denoise: Double = 0.5,
    var radius: Int = 32,
    @NonNull var preset: BinarizationFilterPreset = BinarizationFilterPreset.PRESET_4
) : ParametricFilter(), Parcelable {

    @NonNull
    override val _type = "CustomBinarizationFilter"

    /**
     * Each key is optional; numbers are cast to Number first, so a radius of 16.7 becomes 16
     * through toInt, and a denoise of 1 becomes 1.0.
     */
    internal constructor(source: Map<String, *>) : this(
        (if (source.containsKey("outputMode")) OutputMode.fromJson(source["outputMode"] as String) else OutputMode.BINARY),
        (if (source.containsKey("denoise")) (source["denoise"] as Number).toDouble() else 0.5),
        (if (source.containsKey("radius")) (source["radius"] as Number).toInt() else 32),
        (if (source.containsKey("preset")) BinarizationFilterPreset.fromJson(source["preset"] as String) else BinarizationFilterPreset.PRESET_4)
    )

    @Throws(JSONException::class)
    internal constructor(json: JSONObject) : this(json.toMap())

    @NonNull
    override fun clone(): CustomBinarizationFilter = CustomBinarizationFilter(outputMode, denoise, radius, preset)

    @Throws(JSONException::class)
    @NonNull override fun toJson(@NonNull config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "CustomBinarizationFilter")
        json.put("outputMode", outputMode.toJson())
        json.put("denoise", denoise)
        json.put("radius", radius)
        json.put("preset", preset.toJson())

        return json
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(@NonNull out: Parcel, flags: Int) {
        // Enum constants are stored by name; the Creator rebuilds them with valueOf, which throws
        // on a name that no longer exists, so renaming a constant breaks reading parcels written
        // under the old name.
        out.writeString(outputMode.name)
        out.writeDouble(denoise)
        out.writeInt(radius)
        out.writeString(preset.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomBinarizationFilter> = Creator()

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun default() = CustomBinarizationFilter()
    }

    class Creator : Parcelable.Creator<CustomBinarizationFilter> {
        override fun createFromParcel(parcel: Parcel): CustomBinarizationFilter {
            return CustomBinarizationFilter(
                outputMode = OutputMode.valueOf(parcel.readString()!!),
                denoise = parcel.readDouble(),
                radius = parcel.readInt(),
                preset = BinarizationFilterPreset.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<CustomBinarizationFilter?> {
            return arrayOfNulls(size)
        }
    }
}
