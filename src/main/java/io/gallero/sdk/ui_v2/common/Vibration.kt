/*
 * Holds a single enabled flag, which is off by default. It converts the flag between a
 * string-keyed map, a JSON object and a Parcel in the same pattern as the other configuration
 * types.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel

@Stable
@ApiModel
data class Vibration(
	var enabled: Boolean = false
) : Parcelable {

    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) { source["enabled"] as Boolean } else { false },
    )

    constructor(source: org.json.JSONObject) : this(JsonMapConverter.toMap(source))

    fun clone() = Vibration(
    	enabled = this.enabled,
    )

    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): org.json.JSONObject {
        return org.json.JSONObject().also { map ->
            map.put("enabled", this.enabled)
        }
    }

    companion object {
        @JvmStatic
        fun default() = Vibration()

        @JvmField
        val CREATOR = object : Parcelable.Creator<Vibration> {
            override fun createFromParcel(parcel: Parcel): Vibration {
                // Reads back the 1 or 0 written by writeToParcel, and any nonzero Int counts as
                // enabled.
                val enabled = parcel.readInt() != 0
                return Vibration(enabled = enabled)
            }

            override fun newArray(size: Int): Array<Vibration?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeInt(if (enabled) 1 else 0)
    }
}
