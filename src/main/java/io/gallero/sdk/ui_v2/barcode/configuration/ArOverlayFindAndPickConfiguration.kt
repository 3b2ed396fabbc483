/*
 * Holds the settings for an AR overlay in find-and-pick scanning: whether it is visible, whether
 * automatic selection is on, and nested polygon and badge settings. Instances come from the
 * default constructor, a JSON object (turned into a map first), a map, or a Parcel. They go back
 * out through toJson or writeToParcel. The Parcel layout written by writeToParcel must match what
 * Creator reads, field for field.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject

@Stable
@ApiModel
data class ArOverlayFindAndPickConfiguration(
    var visible: Boolean = false,
    var automaticSelectionEnabled: Boolean = true,
    var polygon: FindAndPickArOverlayPolygonConfiguration = FindAndPickArOverlayPolygonConfiguration(),
    var badge: FindAndPickBadgeConfiguration = FindAndPickBadgeConfiguration()
) : Parcelable {

    /**
     * The two flags are copied by value, while polygon and badge are each copied through their own
     * clone().
     */
    public fun clone() = ArOverlayFindAndPickConfiguration(
        visible,
        automaticSelectionEnabled,
        polygon.clone(),
        badge.clone()
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * A missing key falls back to the same default as the primary constructor. A key that is
     * present but holds null or the wrong type makes its cast throw instead of falling back.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(map: Map<String, Any?>) : this(
        visible = if (map.containsKey("visible")) map["visible"] as Boolean else false,
        automaticSelectionEnabled = if (map.containsKey("automaticSelectionEnabled")) map["automaticSelectionEnabled"] as Boolean else true,
        polygon = if (map.containsKey("polygon")) FindAndPickArOverlayPolygonConfiguration(map["polygon"] as Map<String, Any?>) else FindAndPickArOverlayPolygonConfiguration(),
        badge = if (map.containsKey("badge")) FindAndPickBadgeConfiguration(map["badge"] as Map<String, Any?>) else FindAndPickBadgeConfiguration()
    )

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("visible", visible)
        put("automaticSelectionEnabled", automaticSelectionEnabled)
        put("polygon", polygon.toJson(config))
        put("badge", badge.toJson(config))
    }

    override fun describeContents(): Int = 0

    /**
     * Each flag is written as an int, 1 or 0. The order is visible, automaticSelectionEnabled,
     * polygon, badge, and Creator reads in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (visible) 1 else 0)
        out.writeInt(if (automaticSelectionEnabled) 1 else 0)
        polygon.writeToParcel(out, flags)
        badge.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArOverlayFindAndPickConfiguration> = Creator()

        @JvmStatic
        fun default() = ArOverlayFindAndPickConfiguration()
    }


    class Creator : Parcelable.Creator<ArOverlayFindAndPickConfiguration> {

        /**
         * Reads in writeToParcel's order, so any nonzero int becomes true.
         */
        override fun createFromParcel(parcel: Parcel) = ArOverlayFindAndPickConfiguration(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcelableCreator<FindAndPickArOverlayPolygonConfiguration>().createFromParcel(parcel),
            parcelableCreator<FindAndPickBadgeConfiguration>().createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<ArOverlayFindAndPickConfiguration?> = arrayOfNulls(size)
    }
}
