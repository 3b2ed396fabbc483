/*
 * Holds the look of the MRZ scanner's intro screen: its image, three colors, an auto-show flag, a
 * title, an explanation and a done button. It converts that state to and from a string-keyed map,
 * a JSONObject and an Android Parcel. The JSON constructor turns its input into a map and passes
 * it to the map constructor, which uses the same defaults as the primary constructor for any key
 * that is absent. toJson writes the same eight keys, so its output can be read back by the JSON
 * constructor. writeToParcel and Creator.createFromParcel must handle the fields in one fixed
 * order, because a Parcel is read by position.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 * All properties are var and have defaults, so default() and a no-argument call build the same
 * configuration, and callers can change single fields after construction.
 */
@ApiModel
data class MrzScannerIntroScreenConfiguration(

    /**
     * The image show in the intro screen
     */
    var image: MrzScannerIntroImage = MrzIntroDefaultImage(),

    /**
     * The background color of the intro screen.
     * Value shall be a hex-color in the form #RRGGBB, #AARRGGBB or it can start with a '?' to reference the host-app's theme.
     */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),

    /**
     * The color of the divider.
     * Value shall be a hex-color in the form #RRGGBB, #AARRGGBB or it can start with a '?' to reference the host-app's theme.
     */
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),

    /**
     * The color of the handler.
     * Value shall be a hex-color in the form #RRGGBB, #AARRGGBB or it can start with a '?' to reference the host-app's theme.
     */
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),

    /**
     * True if the intro screen shall be shown to the user automatically.
     * Default value is false.
     */
    var showAutomatically: Boolean = false,

    /**
     * The styled title text shown on the intro screen.
     */
    var title: StyledText = StyledText(
        text = "?introScreenTitle",
        color = GalleroColor("?sbColorOnSurface", false),
    ),

    /**
     * The styled explanation text shown on the intro screen.
     */
    var explanation: StyledText = StyledText(
        text = "?introScreenText",
        color = GalleroColor("?sbColorOnSurface", false),
    ),

    /**
     * The button configuration of button shown on the intro screen.
     */
    var doneButton: ButtonConfiguration = ButtonConfiguration(
        text = "?introScreenDoneButton",
        accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("?sbColorPrimary", false),
            0.0,
        ),
        foreground = ForegroundStyle(
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
    ),

) : Parcelable {
    /**
     * Each field is chosen with containsKey, so only a missing key falls back to its default. A
     * key that is present but holds null or a value of the wrong type makes the cast throw
     * instead.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        image = (
            if (source.containsKey("image")) {
                // Nested values must themselves be string-keyed maps, such as those produced by
                // JsonMapConverter, because they are handed on to the nested type's own map
                // constructor.
                MrzScannerIntroImage(source["image"] as Map<String, Any?>)
            } else {
                MrzIntroDefaultImage()
            }
        ),
        backgroundColor = (
            if (source.containsKey("backgroundColor")) {
                GalleroColor(source["backgroundColor"] as String, false)
            } else {
                GalleroColor("?sbColorSurface", false)
            }
        ),
        dividerColor = (
            if (source.containsKey("dividerColor")) {
                GalleroColor(source["dividerColor"] as String, false)
            } else {
                GalleroColor("?sbColorOutline", false)
            }
        ),
        handlerColor = (
            if (source.containsKey("handlerColor")) {
                GalleroColor(source["handlerColor"] as String, false)
            } else {
                GalleroColor("?sbColorOutline", false)
            }
        ),
        showAutomatically = (
            if (source.containsKey("showAutomatically")) {
                // The value must already be a Boolean. For example, the string "true" fails this
                // cast rather than being parsed.
                source["showAutomatically"] as Boolean
            } else {
                false
            }
        ),
        title = (
            if (source.containsKey("title")) {
                StyledText(source["title"] as Map<String, Any?>)
            } else {
                StyledText(
                    text = "?introScreenTitle",
                    color = GalleroColor("?sbColorOnSurface", false),
                )
            }
        ),
        explanation = (
            if (source.containsKey("explanation")) {
                StyledText(source["explanation"] as Map<String, Any?>)
            } else {
                StyledText(
                    text = "?introScreenText",
                    color = GalleroColor("?sbColorOnSurface", false),
                )
            }
        ),
        doneButton = (
            if (source.containsKey("doneButton")) {
                ButtonConfiguration(source["doneButton"] as Map<String, Any?>)
            } else {
                ButtonConfiguration(
                    text = "?introScreenDoneButton",
                    accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton",
                    background = BackgroundStyle(
                        GalleroColor("#00000000", false),
                        GalleroColor("?sbColorPrimary", false),
                        0.0,
                    ),
                    foreground = ForegroundStyle(
                        color = GalleroColor("?sbColorOnPrimary", false),
                    ),
                )
            }
        ),
    )

    /**
     * Only converts the JSON into a map; all defaulting and type checks happen in the map
     * constructor.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * The config is passed on to the nested objects' toJson, but the three colors and the boolean
     * are written without it.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("image", image.toJson(config))
            put("backgroundColor", backgroundColor.toJson())
            put("dividerColor", dividerColor.toJson())
            put("handlerColor", handlerColor.toJson())
            put("showAutomatically", showAutomatically)
            put("title", title.toJson(config))
            put("explanation", explanation.toJson(config))
            put("doneButton", doneButton.toJson(config))
        }

    /**
     * Builds a new instance from clone() results and from new GalleroColor objects made from each
     * color's value. This differs from the data-class copy(), which would share the same nested
     * references with the original.
     */
    fun deepCopy(): MrzScannerIntroScreenConfiguration =
        MrzScannerIntroScreenConfiguration(
            image = image.clone(),
            backgroundColor = GalleroColor(backgroundColor.value),
            dividerColor = GalleroColor(dividerColor.value),
            handlerColor = GalleroColor(handlerColor.value),
            showAutomatically = showAutomatically,
            title = title.clone(),
            explanation = explanation.clone(),
            doneButton = doneButton.clone(),
        )

    /**
     * No flags are reported, because nothing written in writeToParcel is a file descriptor.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        // The order of these writes must match the reads in Creator.createFromParcel exactly.
        // Reordering or inserting a field on only one side shifts every later read.
        out.writeParcelable(image, flags)
        out.writeParcelable(backgroundColor, flags)
        out.writeParcelable(dividerColor, flags)
        out.writeParcelable(handlerColor, flags)
        // The Boolean is written as an Int: 1 for true and 0 for false. The reader treats any
        // nonzero value as true.
        out.writeInt(if (showAutomatically) 1 else 0)
        out.writeParcelable(title, flags)
        out.writeParcelable(explanation, flags)
        out.writeParcelable(doneButton, flags)
    }

    class Creator : Parcelable.Creator<MrzScannerIntroScreenConfiguration> {
        /**
         * Arguments are evaluated in the order they are written, so the reads follow the write
         * order in writeToParcel. The !! makes a null entry throw instead of producing a
         * half-built configuration.
         */
        override fun createFromParcel(parcel: Parcel): MrzScannerIntroScreenConfiguration =
            MrzScannerIntroScreenConfiguration(
                image = parcel.readParcelable(MrzScannerIntroScreenConfiguration::class.java.classLoader)!!,
                backgroundColor = parcel.readParcelable(MrzScannerIntroScreenConfiguration::class.java.classLoader)!!,
                dividerColor = parcel.readParcelable(MrzScannerIntroScreenConfiguration::class.java.classLoader)!!,
                handlerColor = parcel.readParcelable(MrzScannerIntroScreenConfiguration::class.java.classLoader)!!,
                showAutomatically = (parcel.readInt() != 0),
                title = parcel.readParcelable(MrzScannerIntroScreenConfiguration::class.java.classLoader)!!,
                explanation = parcel.readParcelable(MrzScannerIntroScreenConfiguration::class.java.classLoader)!!,
                doneButton = parcel.readParcelable(MrzScannerIntroScreenConfiguration::class.java.classLoader)!!,
            )

        /**
         * Returns an array of the requested size that the caller fills; every slot starts as null.
         */
        override fun newArray(size: Int): Array<MrzScannerIntroScreenConfiguration?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzScannerIntroScreenConfiguration> = Creator()

        /**
         * Delegates to the primary constructor, so the defaults live only in its parameter list
         * and in the fallbacks of the map constructor.
         */
        @DefaultFactory
        @JvmStatic
        fun default(): MrzScannerIntroScreenConfiguration = MrzScannerIntroScreenConfiguration()
    }
}
