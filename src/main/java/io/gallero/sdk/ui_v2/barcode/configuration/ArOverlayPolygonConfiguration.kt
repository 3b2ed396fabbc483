/*
 * Holds the AR overlay polygon settings: a visibility flag, plus one PolygonStyle for deselected
 * barcodes and one for selected ones. Instances come from the defaults, a key/value map, a
 * JSONObject (turned into a map first) or a Parcel. They go back out as JSON or a Parcel, and the
 * parcel write order must match the CREATOR read order.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

@ApiModel
@Stable
data class ArOverlayPolygonConfiguration(

    var visible: Boolean = true,
    var deselected: PolygonStyle =
        PolygonStyle(GalleroColor("?sbColorSurface", false), GalleroColor("#00000000", false), 2.0, 2.0),
    var selected: PolygonStyle =
        PolygonStyle(GalleroColor("?sbColorPositive", false), GalleroColor("#00000000", false), 2.0, 2.0)
) : Parcelable {
    // Keys missing from the map fall back to the defaults above.
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        deselected = if (source.containsKey("deselected")) PolygonStyle(source["deselected"] as Map<String, Any?>) else PolygonStyle(GalleroColor("?sbColorSurface", false), GalleroColor("#00000000", false), 2.0, 2.0),
        selected = if (source.containsKey("selected")) PolygonStyle(source["selected"] as Map<String, Any?>) else PolygonStyle(GalleroColor("?sbColorPositive", false), GalleroColor("#00000000", false), 2.0, 2.0)
    )

    /**
     * Uses the map constructor's fallbacks, so a JSONObject without "selected" still gets the
     * default positive-colored style.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Both styles are cloned, not reused, so changing a style on the copy leaves this instance's
     * styles as they were.
     */
    fun clone() = copy(
        visible = visible,
        deselected = deselected.clone(),
        selected = selected.clone()

    )

    /**
     * Writes the same three keys the map constructor reads, so passing this result to the
     * JSONObject constructor gives an equal configuration.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("deselected", deselected.toJson(config))
        put("selected", selected.toJson(config))
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The Boolean is stored as an int: true gives 1, and createFromParcel treats any nonzero
        // value as true.
        out.writeInt(if (visible) 1 else 0)
        // The styles follow the flag, with deselected first; createFromParcel reads them in this
        // same order.
        out.writeParcelable(deselected, flags)
        out.writeParcelable(selected, flags)
    }

    companion object {
        @JvmStatic
        @DefaultFactory
        fun default(): ArOverlayPolygonConfiguration = ArOverlayPolygonConfiguration()
        @JvmField val CREATOR: Parcelable.Creator<ArOverlayPolygonConfiguration> = object : Parcelable.Creator<ArOverlayPolygonConfiguration> {
            override fun createFromParcel(parcel: Parcel): ArOverlayPolygonConfiguration = ArOverlayPolygonConfiguration(
                visible = parcel.readInt() != 0,
                deselected = parcel.readParcelable<PolygonStyle>(ArOverlayPolygonConfiguration::class.java.classLoader)!!,
                selected = parcel.readParcelable<PolygonStyle>(ArOverlayPolygonConfiguration::class.java.classLoader)!!
            )
            override fun newArray(size: Int): Array<ArOverlayPolygonConfiguration?> = arrayOfNulls(size)
        }
    }
}
