package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration parameters of the shutter button in the camera UI.
 */
@Stable
@Parcelize
data class ShutterButton(
    /**
     * If set to `true`, you can use the shutter button to capture a document in
     * auto-scanning mode. Default: `true`.
     */
    var enabledInAutoSnappingMode: Boolean = true,
    /**
     * Accessibility content description of the shutter button in the camera UI.
     * Default: `?accessibilityDescriptionCameraShutterButton`.
     */
    var accessibilityDescription: String = "?accessibilityDescriptionCameraShutterButton",
    /**
     * Outer color of the shutter button in the camera UI.
     * Default: `?sbColorOnPrimary`.
     */
    var outerColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),
    /**
     * Inner color of the shutter button in the camera UI.
     * Default: `?sbColorOnPrimary`.
     */
    var innerColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false)
) : Parcelable {

    /**
     * A missing key falls back to the same default as the primary constructor. A present key is
     * cast directly, so a null or wrongly typed value throws instead of defaulting. Colors are
     * expected as plain strings.
     */
    constructor(source: Map<String, Any?>) : this(
        enabledInAutoSnappingMode = if (source.containsKey("enabledInAutoSnappingMode")) source["enabledInAutoSnappingMode"] as Boolean else true,
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "?accessibilityDescriptionCameraShutterButton",
        innerColor = if (source.containsKey("innerColor")) GalleroColor(source["innerColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false),
        outerColor = if (source.containsKey("outerColor")) GalleroColor(source["outerColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false)
    )

    /**
     * The JSON is flattened to a map first, so the same defaulting and casting rules apply.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Return a deep copy of the instance
     */
    fun clone(): ShutterButton = ShutterButton(
        this.enabledInAutoSnappingMode,
        this.accessibilityDescription,
        GalleroColor(this.outerColor.value),
        GalleroColor(this.innerColor.value),
    )

    /**
     * Convert this into a JSONObject.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // These keys match the ones the map constructor reads.
        val json = JSONObject()
        json.put("enabledInAutoSnappingMode", enabledInAutoSnappingMode)
        json.put("accessibilityDescription", accessibilityDescription)
        json.put("outerColor", outerColor.toJson())
        json.put("innerColor", innerColor.toJson())
        return json
    }

    companion object {
        /**
         * Lets Java call ShutterButton.default(), which gives the same result as the no-argument
         * constructor.
         */
        @JvmStatic
        fun default(): ShutterButton = ShutterButton()
    }
}
