/*
 * Holds the look of the zoom overlay, which is a backdrop color and a close button. It can be
 * built from defaults, from a string-keyed map, or from a JSONObject that is first turned into
 * such a map. It round-trips through a Parcel and is written back out to JSON under the same two
 * keys.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.toMap
import annotations.ApiModel
import org.json.JSONObject

@Stable
@ApiModel
data class ZoomOverlay(
    var overlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var closeButton: ButtonConfiguration = ButtonConfiguration(
        text = "?zoomOverlayCancelButtonText",
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
        accessibilityDescription = "?accessibilityDescriptionZoomOverlayCancelButton",
        background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0)
    )
) : Parcelable {

    constructor(source: Map<String, Any?>) : this(
        overlayColor = if (source.containsKey("overlayColor")) {
            GalleroColor(source["overlayColor"] as String, false)
        } else GalleroColor("?sbColorModalOverlay", false),
        closeButton = if (source.containsKey("closeButton")) {
            ButtonConfiguration(source["closeButton"] as Map<String, Any?>)
        } else ButtonConfiguration(
            text = "?zoomOverlayCancelButtonText",
            foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
            accessibilityDescription = "?accessibilityDescriptionZoomOverlayCancelButton",
            background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0)
        )
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Builds a new instance from a fresh GalleroColor made from the current color value and from
     * the button's own clone().
     */
    fun clone(): ZoomOverlay = ZoomOverlay(GalleroColor(overlayColor.value), closeButton.clone())

    companion object {
        @JvmStatic
        fun default() = ZoomOverlay()

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<ZoomOverlay> = Creator()
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<ZoomOverlay> {
        /**
         * Reads the color first and then the button, matching the order writeToParcel uses. The !!
         * throws if either one comes back null.
         */
        override fun createFromParcel(parcel: Parcel) = ZoomOverlay(
            parcel.readParcelable<GalleroColor>(ZoomOverlay::class.java.classLoader)!!,
            parcel.readParcelable<ButtonConfiguration>(ZoomOverlay::class.java.classLoader)!!
        )

        override fun newArray(size: Int): Array<ZoomOverlay?> = arrayOfNulls(size)
    }

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeParcelable(overlayColor, flags)
        writeParcelable(closeButton, flags)
    }

    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default(),
    ): JSONObject = JSONObject().apply {
        // These keys match the ones the map constructor reads, so this output can be passed back
        // through the JSONObject constructor.
        put("overlayColor", overlayColor.toJson())
        put("closeButton", closeButton.toJson(config))
    }
}
