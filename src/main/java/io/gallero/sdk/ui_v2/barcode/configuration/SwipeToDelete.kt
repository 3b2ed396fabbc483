/*
 * Configures swipe-to-delete as an on/off flag plus background and icon colors, in Parcelable and
 * JSON forms. The map constructor falls back, for each missing key, to the primary constructor's
 * default; JSON objects are turned into maps first. toJson writes all three keys, and clone builds
 * fresh color objects so that the copy can be changed on its own.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor

import json.toMap

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
@Stable
data class SwipeToDelete(
    var enabled: Boolean = true,
    var backgroundColor: GalleroColor = GalleroColor("?sbColorNegative", false),
    var iconColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false)
) : Parcelable {

    /**
     * Colors arrive as strings and are wrapped with the same false flag the defaults use. A
     * present key holding null or the wrong type throws rather than falling back to the default.
     */
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else true,
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorNegative", false),
        iconColor = if (source.containsKey("iconColor")) GalleroColor(source["iconColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false)
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Colors are rebuilt from their value, so the copy holds its own GalleroColor instances
     * instead of sharing the mutable originals.
     */
    fun clone(): SwipeToDelete {
        return SwipeToDelete(
            enabled = this.enabled,
            backgroundColor = GalleroColor(this.backgroundColor.value),
            iconColor = GalleroColor(this.iconColor.value)
        )
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            // Written as a JSON boolean so that the map constructor's Boolean cast accepts it when
            // read back.
            put("enabled", this@SwipeToDelete.enabled)
            put("backgroundColor", this@SwipeToDelete.backgroundColor.toJson())
            put("iconColor", this@SwipeToDelete.iconColor.toJson())
        }
    }

    companion object {
        @JvmStatic
        fun default_(): SwipeToDelete {
            return SwipeToDelete()
        }
    }
}
