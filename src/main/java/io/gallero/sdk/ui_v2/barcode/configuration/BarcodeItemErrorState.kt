/*
 * Holds the title, subtitle and retry and cancel button settings for an error view whose default
 * text says the requested data was not fetched. An instance can be built directly, from a map in
 * which absent keys take defaults, or from a JSONObject that is first turned into a map. toJson
 * writes the four parts back under the same keys the map constructor reads, and default() yields
 * the same values as the no-argument constructor. The default texts and color references appear in
 * the primary constructor, the map constructor and default(), so a change to one must be repeated
 * in the other two to keep them alike.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import json.JsonMapConverter
import org.json.JSONObject

@Stable
@Parcelize
data class BarcodeItemErrorState(
    var title: StyledText = StyledText(
        text = "Connection Error!",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var subtitle: StyledText = StyledText(
        text = "There was an issue and the data requested was not fetched. You could try again or discard this result to start a new scan.",
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),
    var retryButton: ButtonConfiguration = ButtonConfiguration(),
    var cancelButton: ButtonConfiguration = ButtonConfiguration()
) : Parcelable {

    /**
     * Keys missing from the map fall back to the default values.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(
            text = "Connection Error!",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        if (source.containsKey("subtitle")) StyledText(source["subtitle"] as Map<String, Any?>) else StyledText(
            text = "There was an issue and the data requested was not fetched. You could try again or discard this result to start a new scan.",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        if (source.containsKey("retryButton")) ButtonConfiguration(source["retryButton"] as Map<String, Any?>) else ButtonConfiguration(),
        if (source.containsKey("cancelButton")) ButtonConfiguration(source["cancelButton"] as Map<String, Any?>) else ButtonConfiguration()
    )

    /**
     * Delegates to the map constructor, so the same default rules apply to keys the JSON lacks.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Calls clone() on each nested part instead of sharing the objects, which data-class copy()
     * would do.
     */
    fun clone(): BarcodeItemErrorState {
        return BarcodeItemErrorState(
            title = title.clone(),
            subtitle = subtitle.clone(),
            retryButton = retryButton.clone(),
            cancelButton = cancelButton.clone()
        )
    }

    /**
     * Always writes all four keys and passes config on to each nested toJson.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val jObj = JSONObject()
        jObj.put("title", title.toJson(config))
        jObj.put("subtitle", subtitle.toJson(config))
        jObj.put("retryButton", retryButton.toJson(config))
        jObj.put("cancelButton", cancelButton.toJson(config))
        return jObj
    }

    companion object {
        /**
         * Each call builds fresh nested objects, so changing one returned instance does not affect
         * another.
         */
        @JvmStatic
        fun default() = BarcodeItemErrorState(
            title = StyledText(
                text = "Connection Error!",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            subtitle = StyledText(
                text = "There was an issue and the data requested was not fetched. You could try again or discard this result to start a new scan.",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            ),
            retryButton = ButtonConfiguration(),
            cancelButton = ButtonConfiguration()
        )
    }
}
