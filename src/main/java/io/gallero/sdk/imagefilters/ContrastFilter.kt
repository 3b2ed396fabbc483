/*
 * Holds a single contrast value and converts it between map or JSON input, JSON output, clones and
 * Android Parcels. JSON input is turned into a map and passed to the map constructor. toJson
 * writes the type tag alongside the value under the same key that the map constructor reads.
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
data class ContrastFilter(
    /**
     * Contrast adjustment value.
     *
     * Default value is **0**.
     */
    var contrast: Double = 0.0
) : ParametricFilter(), Parcelable {

    @NonNull
    override val _type = "ContrastFilter"

    /**
     * Without a "contrast" key the value defaults to 0.0; an integer such as -20 becomes -20.0,
     * and a string value fails the Number cast.
     */
    internal constructor(source: Map<String, *>) : this(
        (if (source.containsKey("contrast")) (source["contrast"] as Number).toDouble() else 0.0)
    )

    @Throws(JSONException::class)
    internal constructor(json: JSONObject) : this(json.toMap())

    @NonNull
    override fun clone(): ContrastFilter = ContrastFilter(contrast)

    @Throws(JSONException::class)
    @NonNull override fun toJson(@NonNull config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "ContrastFilter")
        json.put("contrast", contrast)

        return json
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(@NonNull out: Parcel, flags: Int) {
        // The Creator reads one double in return; any new field needs matching write and read
        // calls in the same order.
        out.writeDouble(contrast)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContrastFilter> = Creator()

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun default() = ContrastFilter()
    }

    class Creator : Parcelable.Creator<ContrastFilter> {
        override fun createFromParcel(parcel: Parcel): ContrastFilter {
            return ContrastFilter(
                contrast = parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<ContrastFilter?> {
            return arrayOfNulls(size)
        }
    }
}
