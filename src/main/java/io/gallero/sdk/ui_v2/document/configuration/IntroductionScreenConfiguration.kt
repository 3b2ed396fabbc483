/*
 * Holds the settings for an introduction screen and reads them from a map or JSONObject, copies
 * them, and writes them to JSON. The settings are three colors, an auto-show flag, a top-bar done
 * button, a title, a subtitle and a list of entries. The primary constructor supplies the
 * defaults. The map constructor takes each key when present and otherwise rebuilds the same
 * default value, and the JSONObject constructor converts to a map and delegates to it. toJson
 * writes each property back under the same key the map constructor reads, and clone builds a new
 * instance property by property.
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
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parcelize generates the Parcelable code from the primary constructor's properties, so every var
 * here is written to and restored from a Parcel. Because the properties are mutable, callers that
 * need to edit a shared instance can take a clone first.
 */
@Stable
@Parcelize
data class IntroductionScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var showAutomatically: Boolean = false,
    var topBarDoneButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "?cameraIntroDoneButton",
        accessibilityDescription = "?accessibilityDescriptionCameraIntroDoneButton",
        background = BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
            iconVisible = true,
            color = GalleroColor("?sbColorPrimary", false),
            useShadow = false
        )
    ),
    var title: StyledText = StyledText(
        text = "?cameraIntroTitle",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var subtitle: StyledText = StyledText(
        text = "?cameraIntroSubtitle",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var items: List<IntroListEntry> = listOf(
        IntroListEntry(
            image = DocumentIntroImage(),
            text = StyledText(
                text = "?cameraIntroItem1",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        ),
        IntroListEntry(
            image = NoIntroImage(),
            text = StyledText(
                text = "?cameraIntroItem2",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        ),
        IntroListEntry(
            image = NoIntroImage(),
            text = StyledText(
                text = "?cameraIntroItem3",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        ),
        IntroListEntry(
            image = NoIntroImage(),
            text = StyledText(
                text = "?cameraIntroItem4",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        )
    )
) : Parcelable {

    companion object {

        /**
         * Returns a new instance on each call, with every property at its primary-constructor
         * default. JvmStatic lets Java call it on the class itself.
         */
        @JvmStatic
        fun default(): IntroductionScreenConfiguration {
            return IntroductionScreenConfiguration()
        }
    }

    // Keys missing from the map fall back to the same defaults as the primary constructor.
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        backgroundColor = if (source.containsKey("backgroundColor")) {
            // A key that is present with a null or non-String value does not fall back to the
            // default. The cast throws instead.
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            // Each fallback here repeats the primary constructor's default by hand, so changing a
            // default means changing it in both places.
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
            // Needs an actual Boolean value, so a string such as "true" fails the cast.
            source["showAutomatically"] as Boolean
        } else {
            false
        },
        topBarDoneButton = if (source.containsKey("topBarDoneButton")) {
            // A present nested map is passed whole to the nested type's own map constructor.
            ButtonConfiguration(source["topBarDoneButton"] as Map<String, Any?>)
        } else {
            // The default button is visible, with transparent fill and stroke of zero width, and
            // its icon is shown in the primary color without a shadow.
            ButtonConfiguration(
                visible = true,
                text = "?cameraIntroDoneButton",
                accessibilityDescription = "?accessibilityDescriptionCameraIntroDoneButton",
                background = BackgroundStyle(
                    strokeColor = GalleroColor("#00000000", false),
                    fillColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.0
                ),
                foreground = ForegroundStyle(
                    iconVisible = true,
                    color = GalleroColor("?sbColorPrimary", false),
                    useShadow = false
                )
            )
        },
        title = if (source.containsKey("title")) {
            // Like the button, the title map is parsed by StyledText itself, and a non-map value
            // fails the cast.
            StyledText(source["title"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "?cameraIntroTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        },
        subtitle = if (source.containsKey("subtitle")) {
            StyledText(source["subtitle"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "?cameraIntroSubtitle",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        },
        items = if (source.containsKey("items")) {
            (source["items"] as List<Any?>).map { IntroListEntry(it as Map<String, Any?>) }.toList()
        } else {
            // A present "items" list replaces this default list entirely, so an empty list yields
            // no entries rather than four, and every element must be a map. Without the key, four
            // entries are built, and only the first has a document image.
            listOf(
                IntroListEntry(
                    image = DocumentIntroImage(),
                    text = StyledText(
                        text = "?cameraIntroItem1",
                        color = GalleroColor("?sbColorOnSurface", false)
                    )
                ),
                IntroListEntry(
                    image = NoIntroImage(),
                    text = StyledText(
                        text = "?cameraIntroItem2",
                        color = GalleroColor("?sbColorOnSurface", false)
                    )
                ),
                IntroListEntry(
                    image = NoIntroImage(),
                    text = StyledText(
                        text = "?cameraIntroItem3",
                        color = GalleroColor("?sbColorOnSurface", false)
                    )
                ),
                IntroListEntry(
                    image = NoIntroImage(),
                    text = StyledText(
                        text = "?cameraIntroItem4",
                        color = GalleroColor("?sbColorOnSurface", false)
                    )
                )
            )
        }
    )

    // Any JSONException comes from the conversion. The resulting map then follows the same per-key
    // rules and casts as the map constructor.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // The copy gets colors recreated from their value and nested objects from their own clone
    // methods. Reassigning a property on the copy therefore leaves this instance unchanged.
    fun clone(): IntroductionScreenConfiguration {
        return IntroductionScreenConfiguration(
            backgroundColor = GalleroColor(backgroundColor.value),
            dividerColor = GalleroColor(dividerColor.value),
            handlerColor = GalleroColor(handlerColor.value),
            showAutomatically = showAutomatically,
            topBarDoneButton = topBarDoneButton.clone(),
            title = title.clone(),
            subtitle = subtitle.clone(),
            items = items.map { it.clone() }
        )
    }

    // The config argument is passed only to the nested button, texts and entries. The colors and
    // the flag are written without it.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("backgroundColor", backgroundColor.toJson())
        json.put("dividerColor", dividerColor.toJson())
        json.put("handlerColor", handlerColor.toJson())
        // Written as a JSON boolean, which is the type the map constructor's cast expects when the
        // map comes back in.
        json.put("showAutomatically", showAutomatically)
        json.put("topBarDoneButton", topBarDoneButton.toJson(config))
        json.put("title", title.toJson(config))
        json.put("subtitle", subtitle.toJson(config))
        // The fold starts from an empty JSONArray and appends each entry's JSON in list order.
        // JSONArray.put returns the same array, which becomes the next accumulator. For example,
        // an empty list writes [] and two entries write a two-element array.
        json.put("items", items.fold(JSONArray()) { array, e -> array.put(e.toJson(config)) })
        return json
    }
}
