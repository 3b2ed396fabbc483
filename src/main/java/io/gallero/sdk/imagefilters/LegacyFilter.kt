/*
 * Wraps a single integer filter type and moves it between a map or JSON object, an output JSON
 * object, and an Android Parcel. It defaults to 0 when the key is absent.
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
data class LegacyFilter(
    var filterType: Int = 0
) : ParametricFilter(), Parcelable {

    /**
     * Any Number is accepted and truncated by toInt, so 2.7 becomes 2. Null or a non-number under
     * the key throws on the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        filterType = if (source.containsKey("filterType")) (source["filterType"] as Number).toInt() else 0
    )

    constructor(json: JSONObject) : this(json.toMap())

    override val _type = "LegacyFilter"
    /**
     * clone keeps the base-class return type required by ParametricFilter, and cloneTyped returns
     * a LegacyFilter for callers that need the concrete type.
     */
    override fun clone(): ParametricFilter = cloneTyped()
    fun cloneTyped() = LegacyFilter(filterType) 	

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "LegacyFilter")
        json.put("filterType", filterType)
        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(filterType)
    }

    companion object {
        @DefaultFactory
        @JvmStatic
        fun default() = LegacyFilter()
        @JvmField
        val CREATOR: Parcelable.Creator<LegacyFilter> = object : Parcelable.Creator<LegacyFilter> {
            override fun newArray(size: Int) = arrayOfNulls<LegacyFilter?>(size)
            override fun createFromParcel(parcel: Parcel) = LegacyFilter(
                parcel.readInt()
            )
        }
    }
}
