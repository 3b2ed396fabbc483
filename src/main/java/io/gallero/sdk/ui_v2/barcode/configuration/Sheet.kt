/*
 * Holds the sheet's mode, collapsed visible height and list button as a Parcelable, Compose-stable
 * value that can be built from and written to JSON. The map constructor falls back, for each
 * missing key, to the primary constructor's default, so an empty map gives the same result as
 * Sheet(); JSON objects are turned into maps first. clone gives the copy its own list button.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BadgedButton

import json.toMap

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
@Stable
data class Sheet(
    var mode: SheetMode = SheetMode.COLLAPSED_SHEET,
    var collapsedVisibleHeight: CollapsedVisibleHeight = CollapsedVisibleHeight.SMALL,
    var listButton: BadgedButton = BadgedButton()
) : Parcelable {

    /**
     * A key that is present but null or of the wrong type throws instead of falling back to the
     * default.
     */
    constructor(source: Map<String, Any?>) : this(
        mode = if (source.containsKey("mode")) SheetMode.fromJson(source["mode"] as String) else SheetMode.COLLAPSED_SHEET,
        collapsedVisibleHeight = if (source.containsKey("collapsedVisibleHeight")) CollapsedVisibleHeight.fromJson(source["collapsedVisibleHeight"] as String) else CollapsedVisibleHeight.SMALL,
        listButton = if (source.containsKey("listButton")) BadgedButton(source["listButton"] as Map<String, Any?>) else BadgedButton()
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The enums are immutable and are shared, but listButton goes through its own clone(), unlike
     * copy(), which would share the same mutable instance.
     */
    fun clone(): Sheet {
        return Sheet(
            mode = this.mode,
            collapsedVisibleHeight = this.collapsedVisibleHeight,
            listButton = this.listButton.clone()
        )
    }

    /**
     * config is passed on only to listButton.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("mode", this@Sheet.mode.toJson())
            put("collapsedVisibleHeight", this@Sheet.collapsedVisibleHeight.toJson())
            put("listButton", this@Sheet.listButton.toJson(config))
        }
    }

    companion object {
        @JvmStatic
        fun default_(): Sheet {
            return Sheet()
        }
    }
}
