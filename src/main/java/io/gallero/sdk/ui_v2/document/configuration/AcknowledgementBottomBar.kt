/*
 * Holds the settings of the acknowledgement screen's three bottom-bar buttons and converts them
 * between object, map, JSON and Parcel forms. A JSONObject is turned into a map by
 * JsonMapConverter.toMap and passed to the map constructor. That constructor reads each button key
 * on its own and builds that button's default when the key is absent. toJson writes the same three
 * keys back, so output from toJson can be read again by the JSON constructor. The fields are var,
 * so a configuration can be changed after it is built, and clone gives an independent copy for
 * that.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.JsonMapConverter

import annotations.ApiModel

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

/**
 * The parameter defaults below repeat the fallbacks in the map constructor. If one set changes and
 * the other does not, default() and a map with missing keys will no longer give equal objects
 * under data-class equality.
 */
@Stable
@ApiModel
@Parcelize
/**
 * Configuration of the bottom bar of the acknowledgement screen.
 */
data class AcknowledgementBottomBar(
    /**
     * Bottom bar retake button settings.
     */
    var retakeButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?acknowledgementRetakeButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        accessibilityDescription = "?accessibilityDescriptionAcknowledgementRetakeButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),

    /**
     * Bottom bar accept button settings when the acknowledgement is ok.
     */
    var acceptWhenOkButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?acknowledgementAcceptButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        accessibilityDescription = "?accessibilityDescriptionAcknowledgementAcceptButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),

    /**
     * Bottom bar accept button settings when the acknowledgement is not ok.
     */
    var acceptWhenNotOkButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?acknowledgementAcceptButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        accessibilityDescription = "?accessibilityDescriptionAcknowledgementAcceptButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
) : Parcelable {

    companion object {
        @JvmStatic
        fun default(): AcknowledgementBottomBar {
            // Each call builds a new instance, so callers that edit the var fields never share
            // state through default().
            return AcknowledgementBottomBar()
        }
    }

    // Keys missing from the map fall back to the default button settings
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        retakeButton = if (source.containsKey("retakeButton")) {
            // The check uses containsKey, not a null test. A key that is present but mapped to
            // null, or to a value that is not a map, does not fall back to the default: the cast
            // throws instead.
            BarButtonConfiguration(source["retakeButton"] as Map<String, Any?>)
        } else {
            // This fallback matches the retakeButton parameter default exactly, so an empty map
            // produces the same button as default().
            BarButtonConfiguration(
                title = StyledText(
                    text = "?acknowledgementRetakeButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                accessibilityDescription = "?accessibilityDescriptionAcknowledgementRetakeButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
            )
        },
        acceptWhenOkButton = if (source.containsKey("acceptWhenOkButton")) {
            BarButtonConfiguration(source["acceptWhenOkButton"] as Map<String, Any?>)
        } else {
            // Same fallback as the acceptWhenOkButton parameter default. Its title and
            // accessibility texts are identical to the not-ok variant's.
            BarButtonConfiguration(
                title = StyledText(
                    text = "?acknowledgementAcceptButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                accessibilityDescription = "?accessibilityDescriptionAcknowledgementAcceptButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
            )
        },
        acceptWhenNotOkButton = if (source.containsKey("acceptWhenNotOkButton")) {
            BarButtonConfiguration(source["acceptWhenNotOkButton"] as Map<String, Any?>)
        } else {
            // Same fallback as the acceptWhenNotOkButton parameter default.
            BarButtonConfiguration(
                title = StyledText(
                    text = "?acknowledgementAcceptButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                accessibilityDescription = "?accessibilityDescriptionAcknowledgementAcceptButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
            )
        },
    )

    // Any of the three keys missing from the JSON object ends up as that button's default through
    // the map constructor.
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // The generated copy() would share the same BarButtonConfiguration instances. This method
    // instead calls each button's own clone, so edits to the copy's buttons do not reach the
    // original.
    fun clone(): AcknowledgementBottomBar {
        return AcknowledgementBottomBar(
            retakeButton = retakeButton.clone(),
            acceptWhenOkButton = acceptWhenOkButton.clone(),
            acceptWhenNotOkButton = acceptWhenNotOkButton.clone(),
        )
    }

    // All three keys are always written, each button serialised with the same config. For example,
    // toJson() followed by the JSON constructor rebuilds all three buttons from their own entries,
    // not from defaults.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("retakeButton", retakeButton.toJson(config))
        put("acceptWhenOkButton", acceptWhenOkButton.toJson(config))
        put("acceptWhenNotOkButton", acceptWhenNotOkButton.toJson(config))
    }
}
