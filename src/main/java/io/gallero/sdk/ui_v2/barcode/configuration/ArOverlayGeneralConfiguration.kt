/*
 * Holds the settings for the overlay drawn over detected barcodes: visibility, a counter badge,
 * automatic selection, where item info sits, polygon styling and per-item styling. Instances come
 * from the default-argument constructor, the static default() factory, a Map or a JSONObject.
 * toJson writes the same six keys that the Map constructor reads, so key names must be changed in
 * both places together.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.JsonMapConverter

import annotations.ApiModel

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

import factory.DefaultFactory

/**
 * parent configuration for the AR overlay when barcode is detected.
 */
@Stable
@Parcelize
@ApiModel
data class ArOverlayGeneralConfiguration(
    /**
     * Whether the AR overlay is visible or not.
     */
    var visible: Boolean = false,

    /**
     * Represents the style and visibility settings for the AR overlay's counter badge.
     */
    var counterBadge: BadgeStyle = BadgeStyle(
        background = BackgroundStyle(),
        foregroundColor = GalleroColor("?sbColorOnSurface", false)
    ),

    /**
     * Whether automatic selection is enabled or not.
     */
    var automaticSelectionEnabled: Boolean = false,

    /**
     * Position of the barcode item information (title and value of barcode)
     */
    var barcodeItemInfoPosition: BarcodeItemInfoPosition = BarcodeItemInfoPosition.BELOW,

    /**
     * Represents the configuration for the polygon shape used in the AR overlay.
     */
    var polygon: ArOverlayPolygonConfiguration = ArOverlayPolygonConfiguration(
        true,
        PolygonStyle(),
        PolygonStyle()
    ),

    /**
     * Represents the configuration for a barcode item in the AR overlay.
     */
    var barcodeItemConfiguration: BarcodeItemConfiguration = BarcodeItemConfiguration(
        true,
        StyledText(
            text = "BARCODE_TITLE",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        StyledText(
            text = "BARCODE_SUBTITLE",
            color = GalleroColor("?sbColorOnSurfaceVariant", false),
        ),
        StyledText(
            text = "BARCODE_TITLE",
            color = GalleroColor("?sbColorOnSurface", false),
        ),
        StyledText(
            text = "BARCODE_SUBTITLE",
            color = GalleroColor("?sbColorOnSurfaceVariant", false),
        ),
        PolygonStyle(
            GalleroColor("?sbColorPositive", false),
            GalleroColor("?sbColorPositive", false),
            1.0,
            5.0
        ),
        PolygonStyle(
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorSurface", false),
            1.0,
            5.0
        ),
    ),

) : Parcelable {

    // Passes the booleans and the enum through unchanged and calls clone on each of the three
    // nested objects. Unlike a data-class copy(), which would share the nested references, the
    // result holds whatever those clone methods return.
    fun clone() = ArOverlayGeneralConfiguration(
        visible,
        counterBadge.clone(),
        automaticSelectionEnabled,
        barcodeItemInfoPosition,
        polygon.clone(),
        barcodeItemConfiguration.clone()
    )

    companion object {

        // @JvmStatic lets Java call ArOverlayGeneralConfiguration.default() without going through
        // Companion. Every field takes its constructor default, so visible and
        // automaticSelectionEnabled are false and barcodeItemInfoPosition is BELOW.
        @JvmStatic
        @DefaultFactory
        fun default() = ArOverlayGeneralConfiguration(
        )
    }

    // Each key is checked with containsKey, so a missing key falls back to a default. A key that
    // is present but holds null or a value of the wrong type makes its cast throw. These fallbacks
    // repeat the primary constructor's defaults by hand, so a default changed there must be
    // changed here too. Nested maps go to the nested types' own Map constructors.
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else false,
        counterBadge = if (source.containsKey("counterBadge")) BadgeStyle(source["counterBadge"] as Map<String, Any?>) else BadgeStyle(
            background = BackgroundStyle(),
            foregroundColor = GalleroColor("?sbColorOnSurface", false)
        ),
        automaticSelectionEnabled = if (source.containsKey("automaticSelectionEnabled")) source["automaticSelectionEnabled"] as Boolean else false,
        barcodeItemInfoPosition = if (source.containsKey("barcodeItemInfoPosition")) BarcodeItemInfoPosition.fromJson(source["barcodeItemInfoPosition"] as String) else BarcodeItemInfoPosition.BELOW,
        polygon = if (source.containsKey("polygon")) ArOverlayPolygonConfiguration(source["polygon"] as Map<String, Any?>) else ArOverlayPolygonConfiguration(
            true,
            PolygonStyle(),
            PolygonStyle()
        ),
        barcodeItemConfiguration = if (source.containsKey("barcodeItemConfiguration")) BarcodeItemConfiguration(source["barcodeItemConfiguration"] as Map<String, Any?>) else BarcodeItemConfiguration(
            true,
            StyledText(
                text = "BARCODE_TITLE",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            StyledText(
                text = "BARCODE_SUBTITLE",
                color = GalleroColor("?sbColorOnSurfaceVariant", false),
            ),
            StyledText(
                text = "BARCODE_TITLE",
                color = GalleroColor("?sbColorOnSurface", false),
            ),
            StyledText(
                text = "BARCODE_SUBTITLE",
                color = GalleroColor("?sbColorOnSurfaceVariant", false),
            ),
            PolygonStyle(
                GalleroColor("?sbColorPositive", false),
                GalleroColor("?sbColorPositive", false),
                1.0,
                5.0
            ),
            PolygonStyle(
                GalleroColor("?sbColorSurface", false),
                GalleroColor("?sbColorSurface", false),
                1.0,
                5.0
            ),
        )
    )
    // Converts the JSONObject with JsonMapConverter.toMap and then applies the Map constructor, so
    // JSON input follows the same key, default and cast rules.
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Always writes all six keys, even when a value equals its default. The config is passed down
    // to the three nested objects.
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ) = JSONObject().apply {
            put("visible", visible)
            put("counterBadge", counterBadge.toJson(config))
            put("automaticSelectionEnabled", automaticSelectionEnabled)
            // The enum's toJson takes no config. The Map constructor reads this key back as a
            // String and passes it to BarcodeItemInfoPosition.fromJson.
            put("barcodeItemInfoPosition", barcodeItemInfoPosition.toJson())
            put("polygon", polygon.toJson(config))
            put("barcodeItemConfiguration", barcodeItemConfiguration.toJson(config))
        }
}
