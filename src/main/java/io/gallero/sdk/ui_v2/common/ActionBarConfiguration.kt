/*
 * Groups the settings for three round buttons (flash, zoom and flip camera) and converts them
 * between a map or JSON object, JSON output and an Android Parcel. Each path hands the nested work
 * to RoundButton: the map constructor builds each button from its own sub-map, toJson and
 * writeToParcel call each button's own method, and CREATOR reads the buttons back. Parcel writes
 * and reads must stay in the same order: flash, zoom, flip. The map constructor repeats the
 * property defaults for missing keys, so any change to a default must be made in both places.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

/**
 * Configuration of all corresponding round buttons.
 *
 * Default values:
 *
 * - flashButton: `RoundButton {}`
 * - zoomButton: `RoundButton {}`
 * - flipCameraButton: `RoundButton {}`
 *
 */
@ApiModel
@Stable
data class ActionBarConfiguration(

        /**
         * Configuration for the flash button.
         */
        var flashButton: RoundButton = RoundButton(
                true,
                "?accessibilityDescriptionFlashButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorWarning", false),
                GalleroColor("#1C1B1F", false)
        ),

        /**
         * Configuration for the zoom button.
         */
        var zoomButton: RoundButton = RoundButton(
                true,
                "?accessibilityDescriptionZoomButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false)
        ),

        /**
         * Configuration for the flip camera button.
         */
        var flipCameraButton: RoundButton = RoundButton(
                true,
                "?accessibilityDescriptionFlipCameraButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorWarning", false),
                GalleroColor("#1C1B1F", false)
        )

) : Parcelable {

    /**
     * Holds the CREATOR that Parcelable requires, plus a factory for an all-default instance.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionBarConfiguration> =
                object : Parcelable.Creator<ActionBarConfiguration> {
                    // Reads the three buttons one after another, each consuming only its own data.
                    // The order matches writeToParcel, so swapping either side would give one
                    // button another's settings.
                    override fun createFromParcel(parcel: Parcel) = ActionBarConfiguration(
                            RoundButton.CREATOR.createFromParcel(parcel),
                            RoundButton.CREATOR.createFromParcel(parcel),
                            RoundButton.CREATOR.createFromParcel(parcel)
                    )

                    // Returns an array of the requested size filled with nulls, for the platform
                    // to fill.
                    override fun newArray(size: Int): Array<ActionBarConfiguration?> = arrayOfNulls(size)
                }

        /**
         * Creates and returns a new instance with the default values.
         */
        @JvmStatic
        fun default() = ActionBarConfiguration()
    }

    /**
     * Creates and returns an independent copy of this object's instance.
     */
    fun clone() =
            ActionBarConfiguration(flashButton.clone(), zoomButton.clone(), flipCameraButton.clone())

    /**
     * Converts the given object instance to JSON representation.
     * @param config configuration of the conversion
     * @return a new instance of [JSONObject]
     */
    fun toJson(
            config: ToJsonConfiguration = ToJsonConfiguration.default()
    ) = JSONObject().also {
        // Each nested button is serialized with the same config, under the same keys that the map
        // constructor reads.
        it.put("flashButton", flashButton.toJson(config))
        it.put("zoomButton", zoomButton.toJson(config))
        it.put("flipCameraButton", flipCameraButton.toJson(config))
    }

    /**
     * Creates and returns a new instance of the given object with the provided dictionary object.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(
            source: Map<String, Any?>
    ) : this(
            flashButton = if (source.containsKey("flashButton")) {
                // containsKey is true even when the key maps to null. So a null or non-map value
                // under this key makes the cast throw instead of falling back to the default.
                RoundButton(source["flashButton"] as Map<String, Any?>)
            } else {
                // Same values as the flashButton property default.
                RoundButton(
                        true,
                        "?accessibilityDescriptionFlashButton",
                        GalleroColor("?sbColorSurfaceHigh", false),
                        GalleroColor("?sbColorOnPrimary", false),
                        GalleroColor("?sbColorWarning", false),
                        GalleroColor("#1C1B1F", false)
                )
            },
            zoomButton = if (source.containsKey("zoomButton")) {
                // Same cast rule as for flashButton: a present key must hold a map.
                RoundButton(source["zoomButton"] as Map<String, Any?>)
            } else {
                // Same values as the zoomButton property default. Here the last two colors repeat
                // the first two, while the flash and flip defaults use different last pairs.
                RoundButton(
                        true,
                        "?accessibilityDescriptionZoomButton",
                        GalleroColor("?sbColorSurfaceHigh", false),
                        GalleroColor("?sbColorOnPrimary", false),
                        GalleroColor("?sbColorSurfaceHigh", false),
                        GalleroColor("?sbColorOnPrimary", false)
                )
            },
            flipCameraButton = if (source.containsKey("flipCameraButton")) {
                // Same cast rule as for flashButton: a present key must hold a map.
                RoundButton(source["flipCameraButton"] as Map<String, Any?>)
            } else {
                // Same values as the flipCameraButton property default.
                RoundButton(
                        true,
                        "?accessibilityDescriptionFlipCameraButton",
                        GalleroColor("?sbColorSurfaceHigh", false),
                        GalleroColor("?sbColorOnPrimary", false),
                        GalleroColor("?sbColorWarning", false),
                        GalleroColor("#1C1B1F", false)
                )
            }
    )

    /**
     * Creates and returns a new instance of the given object with the provided JsonObject object.
     */
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Each button writes its own data, and the flags are passed through unchanged.
     */
    override fun writeToParcel(
            out: Parcel,
            flags: Int
    ) {
        // The flash button goes first because CREATOR reads the first RoundButton as the flash
        // button.
        flashButton.writeToParcel(out, flags)
        // The zoom button goes second, matching the second read in CREATOR.
        zoomButton.writeToParcel(out, flags)
        // The flip camera button goes last, matching the final read in CREATOR.
        flipCameraButton.writeToParcel(out, flags)
    }
}
