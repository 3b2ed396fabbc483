/*
 * Holds the settings for a page preview with its page counter badge, and converts them between a
 * map or JSON object and a Kotlin object. The map constructor reads each of the three fields by
 * key and falls back to the same defaults as the primary constructor. The JSON constructor turns
 * its object into a map first. toJson writes the fields back under the same keys plus a _type tag,
 * so its output can be read again by the JSON constructor, and clone rebuilds the color and badge
 * from the current values.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * Configuration for the page preview image and page counter.
 */
@Stable
@Parcelize
data class PagePreviewMode(

    /**
     * A text for an accessibility service.
     */
    var accessibilityDescription: String = "?accessibilityDescriptionCameraPreviewButton",

    /**
     * The color of the image placeholder.
     */
    var imagePlaceholderColor: GalleroColor = GalleroColor("?sbColorOnSurfaceVariant", false),

    /**
     * The style of the badge with the number of the pages.
     */
    var pageCounter: BadgeStyle = BadgeStyle(
        true,
        BackgroundStyle(
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorSurface", false)
        ),
        GalleroColor("?sbColorPrimary", false)
    ),
) : PreviewButton(), Parcelable {

    /**
     * Builds the mode from a map of its fields; missing keys take the default values.
     */
    constructor(source: Map<String, Any?>) : this(
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) {
            // A key that is present but maps to null or to a non-string value makes this cast
            // throw rather than fall back to the default.
            source["accessibilityDescription"] as String
        } else {
            "?accessibilityDescriptionCameraPreviewButton"
        },
        imagePlaceholderColor = if (source.containsKey("imagePlaceholderColor")) {
            GalleroColor(source["imagePlaceholderColor"] as String, false)
        } else {
            GalleroColor("?sbColorOnSurfaceVariant", false)
        },
        pageCounter = if (source.containsKey("pageCounter")) {
            // The nested value is handed to BadgeStyle without a check, so an entry that isn't a
            // map fails here with a cast error.
            BadgeStyle(source["pageCounter"] as Map<String, Any?>)
        } else {
            BadgeStyle(
                true,
                BackgroundStyle(
                    GalleroColor("?sbColorSurface", false),
                    GalleroColor("?sbColorSurface", false)
                ),
                GalleroColor("?sbColorPrimary", false)
            )
        }
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Kept out of the parcel; the initializer runs again when the object is rebuilt, so the tag
     * stays fixed at this name.
     */
    @IgnoredOnParcel
    override val _type: String = "PagePreviewMode"

    companion object {
        @JvmStatic
        fun default_(): PagePreviewMode = PagePreviewMode()
    }

    override fun clone() = PagePreviewMode(
        accessibilityDescription = accessibilityDescription,
        imagePlaceholderColor = GalleroColor(imagePlaceholderColor.value),
        pageCounter = pageCounter.clone(),
    )

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("_type", "PagePreviewMode")
        jsonObject.put("accessibilityDescription", accessibilityDescription)
        jsonObject.put("imagePlaceholderColor", imagePlaceholderColor.toJson())
        // Only the badge receives config; the color is written without it.
        jsonObject.put("pageCounter", pageCounter.toJson(config))
        return jsonObject
    }

}
