/*
 * Holds a filter configuration with a single output mode and moves it between a key-value map or
 * JSON object, an output JSON object, and an Android Parcel. Map and JSON input fall back to
 * BINARY when the key is absent. The parcel carries the enum constant's name so that CREATOR can
 * rebuild it with valueOf.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

@ApiModel
data class GalleroBinarizationFilter(
    var outputMode: OutputMode = OutputMode.BINARY
) : ParametricFilter(), Parcelable {

    /**
     * A present key whose value is null or not a String fails the cast and throws, instead of
     * falling back to BINARY.
     */
    constructor(source: Map<String, Any?>) : this(
        outputMode = if (source.containsKey("outputMode")) OutputMode.fromJson(source["outputMode"] as String) else OutputMode.BINARY
    )

    constructor(json: JSONObject) : this(json.toMap())

    override val _type = "GalleroBinarizationFilter"
    override fun clone() = GalleroBinarizationFilter(outputMode)

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "GalleroBinarizationFilter")
        json.put("outputMode", outputMode.toJson())
        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Stores the constant's name, which createFromParcel turns back into the enum with
        // valueOf.
        parcel.writeString(outputMode.name)
    }

    companion object {
        @DefaultFactory
        @JvmStatic
        fun default() = GalleroBinarizationFilter()
        @JvmField
        val CREATOR: Parcelable.Creator<GalleroBinarizationFilter> = object : Parcelable.Creator<GalleroBinarizationFilter> {
            override fun newArray(size: Int) = arrayOfNulls<GalleroBinarizationFilter?>(size)
            override fun createFromParcel(parcel: Parcel) = GalleroBinarizationFilter(
                OutputMode.valueOf(parcel.readString()!!)
            )
        }
    }
}
