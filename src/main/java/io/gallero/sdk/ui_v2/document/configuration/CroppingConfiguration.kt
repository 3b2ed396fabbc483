/*
 * Holds the settings for a cropping screen and ties them to one page of one document through
 * documentUuid and pageUuid. It can be built directly with defaults, from a string-keyed map, or
 * from a JSONObject. The JSONObject constructor converts its input to a map and hands it to the
 * map constructor. clone copies the configuration with its nested objects, and toJson writes each
 * field under the same key the map constructor reads.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.JsonMapConverter
import annotations.ApiModel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * Only documentUuid and pageUuid lack defaults, so every caller must supply them. The default
 * palette here is written out again in the map constructor, so a change to one must be made to the
 * other as well.
 */
@Stable
@ApiModel
@Parcelize
data class CroppingConfiguration(
    /**
     * Version of the configuration.
     */
    var version: String = "1.0",

    /**
     * Identifies the screen this configuration is intended for.
     */
    var screen: String = "CroppingConfiguration",

    var palette: Palette = Palette(
        GalleroColor("#C8193C", false),
        GalleroColor("#F5F5F5", false),
        GalleroColor("#FF3737", false),
        GalleroColor("#4EFFB4", false),
        GalleroColor("#FFCE5C", false),
        GalleroColor("#FFEDEE", false),
        GalleroColor("#F5F5F5", false),
        GalleroColor("#FFFFFF", false),
        GalleroColor("#C8193C", false),
        GalleroColor("#FFFFFF", false),
        GalleroColor("#EFEFEF", false),
        GalleroColor("#707070", false),
        GalleroColor("#000000", false),
        GalleroColor("#00000026", false),
        GalleroColor("#0000007A", false),
        GalleroColor("#000000A3", false)
    ),


    /**
     * Unique identifier of the document, used for identifying the document for which the Cropping configuration should be applied
     */
    var documentUuid: String,

    /**
     * Unique identifier of the page, used for identifying the page for which the Cropping configuration should be applied
     */
    var pageUuid: String,

    /**
     * Per-screen localization settings.
     */
    var localization: CroppingTextLocalization = CroppingTextLocalization(),

    /**
     * The appearance configuration enables fine-tuning of the Cropping UI elements
     */
    var appearance: CroppingAppearanceConfiguration = CroppingAppearanceConfiguration(),

    /**
     * Cropping screen configuration
     */
    var cropping: CroppingScreenConfiguration = CroppingScreenConfiguration(),

    /**
     * Describes which of the document types is analyzed. Default is UNFILTERED_DOCUMENT.
     */
    var documentAnalysisMode: DocumentAnalysisMode = DocumentAnalysisMode.UNFILTERED_DOCUMENT
) : Parcelable {

    /**
     * A key that is absent falls back to the same default as the primary constructor. A key that
     * is present but holds null or a value of the wrong type fails the cast and throws.
     * documentUuid and pageUuid are read with getValue, which throws NoSuchElementException when
     * the key is missing. For example, the map {"documentUuid":"d","pageUuid":"p"} yields version
     * "1.0", screen "CroppingConfiguration" and mode UNFILTERED_DOCUMENT.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(
        source: Map<String, Any?>
    ) : this(
        version = if (source.containsKey("version")) source["version"] as String else "1.0",
        screen = if (source.containsKey("screen")) source["screen"] as String else "CroppingConfiguration",
        palette = if (source.containsKey("palette")) Palette(source["palette"] as Map<String, Any?>) else Palette(
            GalleroColor("#C8193C", false),
            GalleroColor("#F5F5F5", false),
            GalleroColor("#FF3737", false),
            GalleroColor("#4EFFB4", false),
            GalleroColor("#FFCE5C", false),
            GalleroColor("#FFEDEE", false),
            GalleroColor("#F5F5F5", false),
            GalleroColor("#FFFFFF", false),
            GalleroColor("#C8193C", false),
            GalleroColor("#FFFFFF", false),
            GalleroColor("#EFEFEF", false),
            GalleroColor("#707070", false),
            GalleroColor("#000000", false),
            GalleroColor("#00000026", false),
            GalleroColor("#0000007A", false),
            GalleroColor("#000000A3", false)
        ),
        documentUuid = source.getValue("documentUuid") as String,
        pageUuid = source.getValue("pageUuid") as String,
        localization = if (source.containsKey("localization")) CroppingTextLocalization(source["localization"] as Map<String, Any?>) else CroppingTextLocalization(),
        appearance = if (source.containsKey("appearance")) CroppingAppearanceConfiguration(source["appearance"] as Map<String, Any?>) else CroppingAppearanceConfiguration(),
        cropping = if (source.containsKey("cropping")) CroppingScreenConfiguration(source["cropping"] as Map<String, Any?>) else CroppingScreenConfiguration(),
        documentAnalysisMode = if (source.containsKey("documentAnalysisMode")) DocumentAnalysisMode.fromJson(
            source["documentAnalysisMode"] as String
        ) else DocumentAnalysisMode.UNFILTERED_DOCUMENT

    )

    /**
     * Because this constructor delegates to the map constructor through JsonMapConverter, the map
     * constructor's rules on missing keys, nulls and wrong types apply here as well.
     */
    @Throws(JSONException::class)
    constructor(
        json: JSONObject
    ) : this(
        JsonMapConverter.toMap(json)
    )

    /**
     * A data class copy() would share the nested palette, localization, appearance and cropping
     * references with the original. Here each of them is replaced by the result of its own clone
     * method. The strings and the enum value are reused, since they cannot be changed in place.
     */
    fun clone(): CroppingConfiguration {
        return CroppingConfiguration(
            version = this.version,
            screen = this.screen,
            palette = this.palette.clone(),
            documentUuid = this.documentUuid,
            pageUuid = this.pageUuid,
            localization = this.localization.clone(),
            appearance = this.appearance.clone(),
            cropping = this.cropping.clone(),
            documentAnalysisMode = this.documentAnalysisMode
        )
    }

    /**
     * The config argument is passed on to every nested toJson call. documentAnalysisMode is
     * written through its own toJson rather than as the raw enum.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val result = JSONObject()
        result.put("version", this.version)
        result.put("screen", this.screen)
        result.put("palette", this.palette.toJson(config))
        // The two identifiers are written as plain strings, matching the string casts the map
        // constructor applies when reading them back.
        result.put("documentUuid", this.documentUuid)
        result.put("pageUuid", this.pageUuid)
        result.put("localization", this.localization.toJson(config))
        result.put("appearance", this.appearance.toJson(config))
        result.put("cropping", this.cropping.toJson(config))
        result.put("documentAnalysisMode", this.documentAnalysisMode.toJson())

        return result
    }

}
