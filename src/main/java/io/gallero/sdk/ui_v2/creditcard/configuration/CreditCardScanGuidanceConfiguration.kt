/*
 * Holds the settings for a credit card scan guidance label (a visibility flag, a styled title, a
 * background and per-state texts) as a mutable Parcelable data class. It can also be built from a
 * string-keyed map or a JSONObject, and written back to JSON. The JSONObject constructor turns the
 * object into a map with JsonMapConverter and passes it to the map constructor, so both input
 * paths share one set of fallbacks. toJson writes the same four keys the map constructor reads and
 * passes its config down to each nested toJson.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class CreditCardScanGuidanceConfiguration(
    var visibility: Boolean = true,
    var title: StyledText =  StyledText(text = "?creditCardUserGuidanceNoCardFound", color = GalleroColor("?sbColorOnPrimary", false)),
    var background: BackgroundStyle =  BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("?sbColorSurfaceLow", false)),
    var statesTitles: CreditCardScannerGuidanceStates =  CreditCardScannerGuidanceStates(),
) : Parcelable {

    /**
     * The data class copy() would share the nested title, background and statesTitles instances,
     * so clone calls each one's own clone instead of reusing the original references.
     */
    fun clone() = CreditCardScanGuidanceConfiguration(
        visibility = visibility,
        title = title.clone(),
        background = background.clone(),
        statesTitles = statesTitles.clone(),
    )

    companion object {
        // Lets Java callers write CreditCardScanGuidanceConfiguration.default(). Each call builds
        // a fresh instance, so mutating the result changes no shared object.
        @JvmStatic
        fun default() = CreditCardScanGuidanceConfiguration()
    }

    // Missing keys fall back to the same defaults as the primary constructor.
    constructor(source: Map<String, Any?>) : this(
        visibility = if (source.containsKey("visibility")) source["visibility"] as Boolean else true,
        title = if (source.containsKey("title"))  StyledText(source["title"] as Map<String, Any?>) else  StyledText(text = "?creditCardUserGuidanceNoCardFound", color = GalleroColor("?sbColorOnPrimary", false)),
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("?sbColorSurfaceLow", false)),
        statesTitles = if (source.containsKey("statesTitles")) CreditCardScannerGuidanceStates(source["statesTitles"] as Map<String, Any?>) else CreditCardScannerGuidanceStates()
    )

    /**
     * A key that is present but holds null, or a value of another type, is not treated as missing,
     * so the cast in the map constructor throws instead of using the default.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()

        json.put("visibility", visibility)
        json.put("title", title.toJson(config))
        json.put("background", background.toJson(config))
        json.put("statesTitles", statesTitles.toJson(config))
        return json
    }

}
