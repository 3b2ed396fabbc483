/*
 * Holds the settings for the three buttons of a cropping screen's bottom bar: detect, rotate and
 * reset. An instance comes from the built-in defaults, from a JSON object, or from a map whose
 * keys match the property names. The JSON route converts the object to a map first, and each
 * present entry becomes its own BarButtonConfiguration. toJson writes the same three keys back,
 * and the Parcel methods rely on one fixed field order.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 * The properties are mutable vars, and data-class equality compares all three button
 * configurations.
 */
@ApiModel
@Stable
data class CroppingBottomBar(

    /**
     * Button to auto detect document edges.
     */
    var detectButton: BarButtonConfiguration = BarButtonConfiguration(
        icon = IconStyle(
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        title = StyledText(
            text = "?croppingDetectButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        accessibilityDescription = "?accessibilityDescriptionCroppingDetectButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0,
        ),
    ),

    /**
     * Button to rotate the image.
     */
    var rotateButton: BarButtonConfiguration = BarButtonConfiguration(
        icon = IconStyle(
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        title = StyledText(
            text = "?croppingRotateButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        accessibilityDescription = "?accessibilityDescriptionCroppingRotateButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0,
        ),
    ),

    /**
     * Button to reset all changes on image.
     */
    var resetButton: BarButtonConfiguration = BarButtonConfiguration(
        icon = IconStyle(
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        title = StyledText(
            text = "?croppingResetButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        accessibilityDescription = "?accessibilityDescriptionCroppingResetButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0,
        ),
    ),

    ) : Parcelable {

    // Builds a map from the JSON and delegates to the map constructor, so any key missing from the
    // JSON gets the same default as the primary constructor.
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Each key is handled on its own. A present key has its value cast to a map and passed to
    // BarButtonConfiguration. A value that is not a map, or is null, makes the cast throw. An
    // absent key falls back to an inline default that repeats the primary constructor's default,
    // so a change to one must be mirrored in the other.
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        detectButton = if (source.containsKey("detectButton")) {
            BarButtonConfiguration(source["detectButton"] as Map<String, Any?>)
        } else {
            // This default must stay identical to the detectButton default in the primary
            // constructor.
            BarButtonConfiguration(
                icon = IconStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                title = StyledText(
                    text = "?croppingDetectButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                accessibilityDescription = "?accessibilityDescriptionCroppingDetectButton",
                background = BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0,
                ),
            )
        },
        rotateButton = if (source.containsKey("rotateButton")) {
            BarButtonConfiguration(source["rotateButton"] as Map<String, Any?>)
        } else {
            // This default must stay identical to the rotateButton default in the primary
            // constructor.
            BarButtonConfiguration(
                icon = IconStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                title = StyledText(
                    text = "?croppingRotateButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                accessibilityDescription = "?accessibilityDescriptionCroppingRotateButton",
                background = BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0,
                ),
            )
        },
        resetButton = if (source.containsKey("resetButton")) {
            BarButtonConfiguration(source["resetButton"] as Map<String, Any?>)
        } else {
            // This default must stay identical to the resetButton default in the primary
            // constructor.
            BarButtonConfiguration(
                icon = IconStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                title = StyledText(
                    text = "?croppingResetButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                accessibilityDescription = "?accessibilityDescriptionCroppingResetButton",
                background = BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0,
                ),
            )
        }
    )

    // Each button is copied through its own clone(). The generated copy() would instead reuse the
    // same button instances, so a change made through the copy would show in the original.
    fun clone(): CroppingBottomBar {
        return CroppingBottomBar(
            detectButton = this.detectButton.clone(),
            rotateButton = this.rotateButton.clone(),
            resetButton = this.resetButton.clone()
        )
    }

    // All three keys are always written, and the config is passed on to each button. A map built
    // from this output therefore takes the key-present branch for every button.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("detectButton", detectButton.toJson(config))
        json.put("rotateButton", rotateButton.toJson(config))
        json.put("resetButton", resetButton.toJson(config))
        return json
    }

    // Returns 0, which flags no special objects such as file descriptors in the parcelled
    // contents.
    override fun describeContents(): Int {
        return 0
    }

    // The write order is detect, rotate, reset. Creator reads the values back by position, so both
    // methods must change together.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(detectButton, flags)
        out.writeParcelable(rotateButton, flags)
        out.writeParcelable(resetButton, flags)
    }

    class Creator : Parcelable.Creator<CroppingBottomBar> {
        /**
         * The three reads fill the primary constructor's parameters by position. The !! throws if
         * any read returns null.
         */
        override fun createFromParcel(parcel: Parcel): CroppingBottomBar {
            return CroppingBottomBar(
                parcel.readParcelable(CroppingBottomBar::class.java.classLoader)!!,
                parcel.readParcelable(CroppingBottomBar::class.java.classLoader)!!,
                parcel.readParcelable(CroppingBottomBar::class.java.classLoader)!!,
            )
        }

        /**
         * Android uses this method to allocate typed arrays of this Parcelable.
         */
        override fun newArray(size: Int): Array<CroppingBottomBar?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CroppingBottomBar> = Creator()

        /**
         * Returns an instance with all three buttons at their defaults, the same result as the
         * no-argument constructor.
         */
        @JvmStatic
        @DefaultFactory
        fun default(): CroppingBottomBar {
            return CroppingBottomBar()
        }
    }
}
