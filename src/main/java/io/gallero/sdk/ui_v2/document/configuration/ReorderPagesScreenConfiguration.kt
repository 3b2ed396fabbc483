/*
 * Holds the look of a page-reordering screen: two top-bar buttons, a title, a background color, a
 * guidance banner and a page text style. Each has a built-in default. Instances come from the
 * no-argument defaults, from a Map whose missing keys fall back to those same defaults, or from a
 * JSONObject that is first turned into a Map. toJson writes the six fields under the same key
 * names the Map constructor reads. clone builds a new instance from each part's own copy.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration

import json.JsonMapConverter

import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

/**
 * Parcelize builds the Parcelable code from the six constructor properties. Each default here is
 * written out again in the Map constructor, so a change to one must be made in both places, or a
 * missing key will give a different value than the no-argument constructor.
 */
@Stable
@Parcelize
data class ReorderPagesScreenConfiguration(
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(
        true,
        "?reorderTopBarCancelButtonTitle",
        "?accessibilityDescriptionReorderTopBarCancelButton",
        BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0,
        ),
        ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false),
    ),
    var topBarTitle: StyledText = StyledText(
        text = "?reorderPageTitle",
        color = GalleroColor("?sbColorOnPrimary", false),
    ),
    var topBarConfirmButton: ButtonConfiguration = ButtonConfiguration(
        true,
        "?reorderTopBarConfirmButtonTitle",
        "?accessibilityDescriptionReorderTopBarConfirmButton",
        BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0,
        ),
        ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false),
    ),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var guidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?reorderPageGuidanceTitle",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("?sbColorSurfaceLow", false),
            0.0,
        )
    ),
    var pageTextStyle: StyledText = StyledText(
        text = "?reorderPageText",
        color = GalleroColor("?sbColorOnSurface", false),
    ),
) : Parcelable {

    // Each nested part is copied through its own clone, so the new instance does not share those
    // objects with this one.
    fun clone(): ReorderPagesScreenConfiguration {
        // backgroundColor is rebuilt from its value alone, through GalleroColor's one-argument
        // constructor, rather than through a clone call.
        return ReorderPagesScreenConfiguration(
            topBarBackButton = this.topBarBackButton.clone(),
            topBarTitle = this.topBarTitle.clone(),
            topBarConfirmButton = this.topBarConfirmButton.clone(),
            backgroundColor = GalleroColor(this.backgroundColor.value),
            guidance = this.guidance.clone(),
            pageTextStyle = this.pageTextStyle.clone(),
        )
    }

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Each key name matches the one the Map constructor reads, so this output uses the same
        // layout that constructor expects.
        return JSONObject().apply {
            put("topBarBackButton", topBarBackButton.toJson(config))
            put("topBarTitle", topBarTitle.toJson(config))
            put("topBarConfirmButton", topBarConfirmButton.toJson(config))
            // Only the color's toJson takes no config argument; the other five fields pass it on.
            put("backgroundColor", backgroundColor.toJson())
            put("guidance", guidance.toJson(config))
            put("pageTextStyle", pageTextStyle.toJson(config))
        }
    }

    // A key that is absent gets the default. A key that is present is cast with no fallback, so a
    // null or wrongly typed value throws instead of using the default. The generic Map casts are
    // unchecked and only test that the value is a Map.
    constructor(source: Map<String, Any?>) : this(
        topBarBackButton = if (source.containsKey("topBarBackButton")) {
            // An empty nested map is still passed to ButtonConfiguration, so what fills its fields
            // is decided there, not here.
            ButtonConfiguration(source["topBarBackButton"] as Map<String, Any?>)
        } else {
            ButtonConfiguration(
                true,
                "?reorderTopBarCancelButtonTitle",
                "?accessibilityDescriptionReorderTopBarCancelButton",
                BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0,
                ),
                ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false),
            )
        },
        topBarTitle = if (source.containsKey("topBarTitle")) {
            StyledText(source["topBarTitle"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "?reorderPageTitle",
                color = GalleroColor("?sbColorOnPrimary", false),
            )
        },
        topBarConfirmButton = if (source.containsKey("topBarConfirmButton")) {
            ButtonConfiguration(source["topBarConfirmButton"] as Map<String, Any?>)
        } else {
            ButtonConfiguration(
                true,
                "?reorderTopBarConfirmButtonTitle",
                "?accessibilityDescriptionReorderTopBarConfirmButton",
                BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0,
                ),
                ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false),
            )
        },
        backgroundColor = if (source.containsKey("backgroundColor")) {
            // This is the only key that is read as a plain String, not a nested map; the second
            // GalleroColor argument is always false here.
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            GalleroColor("?sbColorOutline", false)
        },
        guidance = if (source.containsKey("guidance")) {
            UserGuidanceConfiguration(source["guidance"] as Map<String, Any?>)
        } else {
            UserGuidanceConfiguration(
                title = StyledText(
                    text = "?reorderPageGuidanceTitle",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                background = BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("?sbColorSurfaceLow", false),
                    0.0,
                )
            )
        },
        pageTextStyle = if (source.containsKey("pageTextStyle")) {
            StyledText(source["pageTextStyle"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "?reorderPageText",
                color = GalleroColor("?sbColorOnSurface", false),
            )
        }
    )

    // Delegates to the Map constructor, so keys missing from the JSON get the same defaults as
    // keys missing from a Map.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    companion object {
        // JvmStatic lets Java callers use this as a static method on the class. It returns the
        // same values as the no-argument constructor.
        @JvmStatic
        fun default(): ReorderPagesScreenConfiguration {
            return ReorderPagesScreenConfiguration()
        }
    }
}
