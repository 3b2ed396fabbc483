/*
 * Holds the selected and deselected text and background styles of one barcode item, plus whether
 * its image shows, and converts them between maps, JSON and Parcels. The secondary constructors
 * read a map or JSONObject and use a built-in default for each absent key; toJson writes the same
 * seven keys back. writeToParcel writes the fields in a fixed order that CREATOR reads back in
 * that same order, so the two must change together. clone builds new nested styles through their
 * own clone calls rather than sharing them.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import json.toMap
import org.json.JSONObject

/**
 * Styling for a single barcode item.
 *
 * @property imageVisible Visibility of the image on barcode items.
 * @property titleSelected Styling for the title of the selected item.
 * @property subtitleSelected Styling for the subtitle of the selected item.
 * @property titleDeselected Styling for the title of the deselected item.
 * @property subtitleDeselected Styling for the subtitle of the deselected item.
 * @property backgroundSelected Styling for the background of the selected item.
 * @property backgroundDeselected Styling for the background of the deselected item.
 */
@Stable
@ApiModel
data class BarcodeItemConfiguration(
    var imageVisible: Boolean = true,
    var titleSelected: StyledText = StyledText(
        text = "BARCODE_TITLE",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var subtitleSelected: StyledText = StyledText(
        text = "BARCODE_SUBTITLE",
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),
    var titleDeselected: StyledText = StyledText(
        text = "BARCODE_TITLE",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var subtitleDeselected: StyledText = StyledText(
        text = "BARCODE_SUBTITLE",
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),
    var backgroundSelected: PolygonStyle = PolygonStyle(
        strokeColor = GalleroColor("?sbColorPositive", false),
        fillColor = GalleroColor("?sbColorPositive", false),
        strokeWidth = 0.0,
        cornerRadius = 10.0,
    ),
    var backgroundDeselected: PolygonStyle = PolygonStyle(
        strokeColor = GalleroColor("?sbColorSurface", false),
        fillColor = GalleroColor("?sbColorSurface", false),
        strokeWidth = 0.0,
        cornerRadius = 10.0,
    ),
) : Parcelable {

    /**
     * Each field is parsed from its key when the key is present and otherwise gets a default. The
     * fallbacks repeat the primary constructor's defaults, so a changed default has to be edited
     * in both places. A key that is present but holds null or a value of another type fails its
     * cast and throws.
     */
    constructor(source: Map<String, Any?>) : this(
        imageVisible = if (source.containsKey("imageVisible")) source["imageVisible"] as Boolean else true,
        titleSelected = if (source.containsKey("titleSelected")) {
            // The nested value must itself be a string-keyed map, as produced by json.toMap for a
            // nested JSONObject; StyledText parses it.
            StyledText(source["titleSelected"] as Map<String, Any?>)
        } else {
            // For example, a map without titleSelected yields the same title style as the primary
            // constructor: text BARCODE_TITLE with the ?sbColorOnSurface color.
            StyledText(
                text = "BARCODE_TITLE",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        },
        subtitleSelected = if (source.containsKey("subtitleSelected")) {
            StyledText(source["subtitleSelected"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "BARCODE_SUBTITLE",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            )
        },
        titleDeselected = if (source.containsKey("titleDeselected")) {
            StyledText(source["titleDeselected"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "BARCODE_TITLE",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        },
        subtitleDeselected = if (source.containsKey("subtitleDeselected")) {
            StyledText(source["subtitleDeselected"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "BARCODE_SUBTITLE",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            )
        },
        backgroundSelected = if (source.containsKey("backgroundSelected")) {
            // PolygonStyle parses the nested map the same way StyledText does for the text fields.
            PolygonStyle(source["backgroundSelected"] as Map<String, Any?>)
        } else {
            PolygonStyle(
                strokeColor = GalleroColor("?sbColorPositive", false),
                fillColor = GalleroColor("?sbColorPositive", false),
                strokeWidth = 0.0,
                cornerRadius = 10.0,
            )
        },
        backgroundDeselected = if (source.containsKey("backgroundDeselected")) {
            PolygonStyle(source["backgroundDeselected"] as Map<String, Any?>)
        } else {
            PolygonStyle(
                strokeColor = GalleroColor("?sbColorSurface", false),
                fillColor = GalleroColor("?sbColorSurface", false),
                strokeWidth = 0.0,
                cornerRadius = 10.0,
            )
        },
    )

    /**
     * The JSONObject is flattened to a map first, so JSON input follows the same per-key fallback
     * rules as map input.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /** Deep copy of this configuration. */
    fun clone(): BarcodeItemConfiguration = BarcodeItemConfiguration(
        imageVisible = imageVisible,
        titleSelected = titleSelected.clone(),
        subtitleSelected = subtitleSelected.clone(),
        titleDeselected = titleDeselected.clone(),
        subtitleDeselected = subtitleDeselected.clone(),
        backgroundSelected = backgroundSelected.clone(),
        backgroundDeselected = backgroundDeselected.clone(),
    )

    /**
     * Builds the JSON representation of this configuration.
     * @param config Serialization options.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Every key is written on each call, even when it holds a default, and the key names match
        // those the map constructor reads.
        put("imageVisible", imageVisible)
        put("titleSelected", titleSelected.toJson(config))
        put("subtitleSelected", subtitleSelected.toJson(config))
        put("titleDeselected", titleDeselected.toJson(config))
        put("subtitleDeselected", subtitleDeselected.toJson(config))
        put("backgroundSelected", backgroundSelected.toJson(config))
        put("backgroundDeselected", backgroundDeselected.toJson(config))
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the contract with createFromParcel: booleans go out as 1 or 0, then
     * the four StyledText values, then the two PolygonStyle values.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeInt(if (imageVisible) 1 else 0)
        // Nested styles are written as Parcelables, so each carries its own class name and CREATOR
        // lookup when read back.
        out.writeParcelable(titleSelected, i)
        out.writeParcelable(subtitleSelected, i)
        out.writeParcelable(titleDeselected, i)
        out.writeParcelable(subtitleDeselected, i)
        out.writeParcelable(backgroundSelected, i)
        out.writeParcelable(backgroundDeselected, i)
    }

    companion object {
        /**
         * JvmStatic lets Java callers write BarcodeItemConfiguration.default().
         */
        @JvmStatic
        fun default(): BarcodeItemConfiguration = BarcodeItemConfiguration()

        /**
         * Android finds a Parcelable's creator through a static field named CREATOR; JvmField
         * exposes this property as that field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeItemConfiguration> = object : Parcelable.Creator<BarcodeItemConfiguration> {
            override fun createFromParcel(src: Parcel): BarcodeItemConfiguration {
                // Reads fields in exactly the order writeToParcel wrote them. Any nonzero int
                // counts as true, and the not-null assertions throw if a nested entry reads back
                // as null.
                return BarcodeItemConfiguration(
                    imageVisible = src.readInt() != 0,
                    titleSelected = src.readParcelable<StyledText>(BarcodeItemConfiguration::class.java.classLoader)!!,
                    subtitleSelected = src.readParcelable<StyledText>(BarcodeItemConfiguration::class.java.classLoader)!!,
                    titleDeselected = src.readParcelable<StyledText>(BarcodeItemConfiguration::class.java.classLoader)!!,
                    subtitleDeselected = src.readParcelable<StyledText>(BarcodeItemConfiguration::class.java.classLoader)!!,
                    backgroundSelected = src.readParcelable<PolygonStyle>(BarcodeItemConfiguration::class.java.classLoader)!!,
                    backgroundDeselected = src.readParcelable<PolygonStyle>(BarcodeItemConfiguration::class.java.classLoader)!!,
                )
            }

            // The array starts filled with nulls.
            override fun newArray(size: Int): Array<BarcodeItemConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }
}
