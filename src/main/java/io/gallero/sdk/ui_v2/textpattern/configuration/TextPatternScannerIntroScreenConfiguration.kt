/*
 * Holds the text pattern scanner's intro screen settings: image, colors, whether it shows
 * automatically, title, explanation and done button. It can be built from named arguments, from a
 * map, or from a JSONObject that is first converted to a map. Any key missing from a map falls
 * back to the same default the primary constructor uses. clone builds new nested values, and
 * toJson writes each field under the key name that the map constructor reads.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import json.JsonMapConverter
import org.json.JSONObject

/**
 * Every property is a var, so an instance can change after it is built; use clone to get a
 * separate copy.
 */
@Parcelize
data class TextPatternScannerIntroScreenConfiguration(
    var image: TextPatternScannerIntroImage = TextPatternIntroGeneralField(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var showAutomatically: Boolean = false,
    var title: StyledText = StyledText(
        text = "?introScreenTitle",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var explanation: StyledText = StyledText(
        text = "?introScreenText",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var doneButton: ButtonConfiguration = ButtonConfiguration(
        text = "?introScreenDoneButton",
        accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton",
        background = BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("?sbColorPrimary", false),
            0.0
        ),
        foreground = ForegroundStyle(
            color = GalleroColor("?sbColorOnPrimary", false)
        )
    )
) : Parcelable {

    /**
     * Keys are tested with containsKey, not for null values. A key that is present but holds null
     * reaches a cast to a non-null type and throws, while an absent key gets the default. These
     * defaults repeat the primary constructor's and must be kept in step by hand.
     */
    constructor(source: Map<String, Any?>) : this(
        image = if (source.containsKey("image")) {
            // The nested map goes to the image factory, which throws on a missing or unknown
            // "_type"; a value that is not a map fails the cast.
            TextPatternScannerIntroImage(source["image"] as Map<String, Any?>)
        } else {
            TextPatternIntroGeneralField()
        },
        backgroundColor = if (source.containsKey("backgroundColor")) {
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            GalleroColor("?sbColorSurface", false)
        },
        dividerColor = if (source.containsKey("dividerColor")) {
            GalleroColor(source["dividerColor"] as String, false)
        } else {
            GalleroColor("?sbColorOutline", false)
        },
        handlerColor = if (source.containsKey("handlerColor")) {
            GalleroColor(source["handlerColor"] as String, false)
        } else {
            GalleroColor("?sbColorOutline", false)
        },
        showAutomatically = if (source.containsKey("showAutomatically")) {
            // The value must already be a Boolean; a string such as "true" throws on the cast and
            // is not parsed.
            source["showAutomatically"] as Boolean
        } else {
            false
        },
        title = if (source.containsKey("title")) {
            // Nested objects go to their own map constructors, which deal with any keys missing
            // inside them.
            StyledText(source["title"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "?introScreenTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        },
        explanation = if (source.containsKey("explanation")) {
            StyledText(source["explanation"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "?introScreenText",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        },
        doneButton = if (source.containsKey("doneButton")) {
            ButtonConfiguration(source["doneButton"] as Map<String, Any?>)
        } else {
            ButtonConfiguration(
                text = "?introScreenDoneButton",
                accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton",
                background = BackgroundStyle(
                    strokeColor = GalleroColor("#00000000", false),
                    fillColor = GalleroColor("?sbColorPrimary", false),
                    0.0
                ),
                foreground = ForegroundStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                )
            )
        },
    )

    /**
     * The JSON is converted to a map by JsonMapConverter, so it goes through the same key checks
     * and defaults as the map constructor.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * The image, texts and button are copied through their own clone, and colors are rebuilt from
     * their value with the one-argument constructor.
     */
    fun clone(): TextPatternScannerIntroScreenConfiguration =
        TextPatternScannerIntroScreenConfiguration(
            image = image.clone(),
            backgroundColor = GalleroColor(backgroundColor.value),
            dividerColor = GalleroColor(dividerColor.value),
            handlerColor = GalleroColor(handlerColor.value),
            showAutomatically = showAutomatically,
            title = title.clone(),
            explanation = explanation.clone(),
            doneButton = doneButton.clone()
        )

    /**
     * The config is passed to the nested objects that accept it, while colors are serialized
     * without it.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("image", image.toJson(config))
            put("backgroundColor", backgroundColor.toJson())
            put("dividerColor", dividerColor.toJson())
            put("handlerColor", handlerColor.toJson())
            put("showAutomatically", showAutomatically)
            put("title", title.toJson(config))
            put("explanation", explanation.toJson(config))
            put("doneButton", doneButton.toJson(config))
        }

    companion object {
        /**
         * Each call builds a new instance with every default, so callers can change it without
         * affecting any other instance.
         */
        @JvmStatic
        fun default(): TextPatternScannerIntroScreenConfiguration = TextPatternScannerIntroScreenConfiguration()
    }
}
