/*
 * Describes a brightness adjustment held in one double that can be built from a map or a JSON
 * object, copied, written back to JSON and carried in an Android Parcel. The JSON constructor
 * converts its input to a map first, so both routes share one rule for defaults and casts.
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
data class BrightnessFilter(
    /**
     * Brightness adjustment value.
     *
     * Default value is **0**.
     */
    var brightness: Double = 0.0
) : ParametricFilter(), Parcelable {

    @NonNull
    override val _type = "BrightnessFilter"

    /**
     * A missing key gives 0.0 and any Number is widened, so {"brightness": 3} yields 3.0; a null
     * or non-numeric value makes the cast throw.
     */
    internal constructor(source: Map<String, *>) : this(
        (if (source.containsKey("brightness")) (source["brightness"] as Number).toDouble() else 0.0)
    )

    @Throws(JSONException::class)
    internal constructor(json: JSONObject) : this(json.toMap())

    @NonNull
    override fun clone(): BrightnessFilter = BrightnessFilter(brightness)

    @Throws(JSONException::class)
    @NonNull override fun toJson(@NonNull config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "BrightnessFilter")
        json.put("brightness", brightness)

        return json
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(@NonNull out: Parcel, flags: Int) {
        // Creator.createFromParcel reads back just this one double, so the write and the read must
        // change together.
        out.writeDouble(brightness)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrightnessFilter> = Creator()

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun default() = BrightnessFilter()
    }

    class Creator : Parcelable.Creator<BrightnessFilter> {
        override fun createFromParcel(parcel: Parcel): BrightnessFilter {
            return BrightnessFilter(
                brightness = parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<BrightnessFilter?> {
            return arrayOfNulls(size)
        }
    }
}
