package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import factory.DefaultFactory
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Each style default is written twice: in the primary constructor and as the map constructor's
 * fallback for an absent key. Both copies must stay equal, or default() and a map missing that key
 * would give different styles.
 */
@Stable
@ApiModel
@Parcelize
data class FindAndPickArOverlayPolygonConfiguration(
    /** The visibility of the polygons. */
    var visible: Boolean = true,

    /** The style of the polygon used for partially scanned objects. */
    var partiallyScanned: PolygonStyle = PolygonStyle(
        GalleroColor("?sbColorWarning", false),
        GalleroColor("#00000000", false),
        3.0,
        5.0,
    ),
    /** The style of the polygon used for rejected objects. */
    var rejected: PolygonStyle = PolygonStyle(
        GalleroColor("?sbColorSurface", false),
        GalleroColor("#00000000", false),
        3.0,
        5.0,
    ),
    /** The style of the polygon used for completed objects. */
    var completed: PolygonStyle = PolygonStyle(
        GalleroColor("?sbColorPositive", false),
        GalleroColor("#00000000", false),
        3.0,
        5.0,
    ),
) : Parcelable {

    companion object {
        /**
         * Returns a default instance of FindAndPickArOverlayPolygonConfiguration.
         */
        @JvmStatic
        @DefaultFactory
        fun default() = FindAndPickArOverlayPolygonConfiguration()
    }

    /**
     * The factory function to construct [FindAndPickArOverlayPolygonConfiguration] from a [Map].
     *
     * @param source The source map representing the [FindAndPickArOverlayPolygonConfiguration]
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = source.takeIf { it.containsKey("visible") }?.let { it["visible"] as Boolean } ?: true,
        partiallyScanned = source.takeIf { it.containsKey("partiallyScanned") }
            ?.let { PolygonStyle(it["partiallyScanned"] as Map<String, Any?>) } ?: PolygonStyle(
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#00000000", false),
            3.0,
            5.0,
        ),
        rejected = source.takeIf { it.containsKey("rejected") }
            ?.let { PolygonStyle(it["rejected"] as Map<String, Any?>) } ?: PolygonStyle(
            GalleroColor("?sbColorSurface", false),
            GalleroColor("#00000000", false),
            3.0,
            5.0,
        ),
        completed = source.takeIf { it.containsKey("completed") }
            ?.let { PolygonStyle(it["completed"] as Map<String, Any?>) } ?: PolygonStyle(
            GalleroColor("?sbColorPositive", false),
            GalleroColor("#00000000", false),
            3.0,
            5.0,
        ),
    )

    /**
     * Creates a [FindAndPickArOverlayPolygonConfiguration] from a Json.
     *
     * @param json The source Json.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /** @suppress */
    fun clone(): FindAndPickArOverlayPolygonConfiguration = copy(
        partiallyScanned = partiallyScanned.clone(),
        rejected = rejected.clone(),
        completed = completed.clone(),
    )

    /**
     * Every key is always written, with each style nested through its own toJson, so reading this
     * output back never falls to the map constructor's defaults. config is passed only to the
     * styles.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val result = JSONObject()
        result.put("visible", visible)
        result.put("partiallyScanned", partiallyScanned.toJson(config))
        result.put("rejected", rejected.toJson(config))
        result.put("completed", completed.toJson(config))
        return result
    }
}
