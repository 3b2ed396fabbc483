/*
 * Holds the settings for the credit card scanner's intro screen and moves them between three
 * forms: a key/value map or JSONObject read in, a JSONObject written out, and an Android Parcel.
 * toJson writes the same keys that the map constructor reads, so its output can go back in through
 * the JSONObject constructor. The Parcel path depends on writeToParcel and CREATOR agreeing on
 * field order. Every field is a mutable var, and clone builds a separate instance from each
 * field's clone or value.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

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

/** Configuration of the credit card scanner intro screen. */
@ApiModel
data class CreditCardScannerIntroScreenConfiguration(
    var image: CreditCardScannerIntroImage = CreditCardIntroOneSideImage(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var showAutomatically: Boolean = false,
    var title: StyledText = StyledText(text = "?introScreenTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var explanation: StyledText = StyledText(text = "?introScreenText", color = GalleroColor("?sbColorOnSurface", false)),
    var doneButton: ButtonConfiguration = ButtonConfiguration(
        text = "?introScreenDoneButton",
        accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton",
        background = BackgroundStyle(strokeColor = GalleroColor("#00000000", false), fillColor = GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
    )
) : Parcelable {

    /**
     * Each key is optional, and an absent key gets the same default as the primary constructor. A
     * key that is present is cast directly, so a null or wrongly typed value throws instead of
     * falling back to the default.
     */
    constructor(source: Map<String, Any?>) : this(
        image = if (source.containsKey("image")) {
            val imageJson = source["image"]
            // Nested maps go to the sealed image factory, which picks the subclass from the
            // "_type" entry; for example, {"_type": "CreditCardNoImage"} yields a
            // CreditCardNoImage.
            CreditCardScannerIntroImage(imageJson as Map<String, Any?>)
        } else {
            CreditCardIntroOneSideImage()
        },
        backgroundColor = if (source.containsKey("backgroundColor")) {
            val backgroundJson = source["backgroundColor"]
            // Colors arrive as plain strings, and the second GalleroColor argument is fixed to
            // false here, just as in the defaults.
            GalleroColor(backgroundJson as String, false)
        } else {
            GalleroColor("?sbColorSurface", false)
        },
        dividerColor = if (source.containsKey("dividerColor")) {
            val dividerJson = source["dividerColor"]
            GalleroColor(dividerJson as String, false)
        } else {
            GalleroColor("?sbColorOutline", false)
        },
        handlerColor = if (source.containsKey("handlerColor")) {
            val handlerJson = source["handlerColor"]
            GalleroColor(handlerJson as String, false)
        } else {
            GalleroColor("?sbColorOutline", false)
        },
        showAutomatically = if (source.containsKey("showAutomatically")) {
            val showAutomaticallyJson = source["showAutomatically"]
            // Only a real Boolean is accepted; a string such as "true" fails the cast.
            showAutomaticallyJson as Boolean
        } else {
            false
        },
        title = if (source.containsKey("title")) {
            val json = source["title"]
            StyledText(json as Map<String, Any?>)
        } else {
            StyledText(text = "?introScreenTitle", color = GalleroColor("?sbColorOnSurface", false))
        },
        explanation = if (source.containsKey("explanation")) {
            val json = source["explanation"]
            StyledText(json as Map<String, Any?>)
        } else {
            StyledText(text = "?introScreenText", color = GalleroColor("?sbColorOnSurface", false))
        },
        doneButton = if (source.containsKey("doneButton")) {
            val json = source["doneButton"]
            ButtonConfiguration(json as Map<String, Any?>)
        } else {
            ButtonConfiguration(
                text = "?introScreenDoneButton",
                accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton",
                background = BackgroundStyle(strokeColor = GalleroColor("#00000000", false), fillColor = GalleroColor("?sbColorPrimary", false), 0.0),
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        },
    )

    /**
     * Converts the JSONObject with JsonMapConverter and leaves all key handling and defaults to
     * the map constructor.
     */
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    override fun describeContents(): Int { return 0 }

    /**
     * Fields are written in declaration order, and CREATOR reads them back in exactly this order,
     * so adding, removing or reordering a field means changing both places together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeParcelable(image, flags)
            writeParcelable(backgroundColor, flags)
            writeParcelable(dividerColor, flags)
            writeParcelable(handlerColor, flags)
            // The flag is stored as an int, 1 for true and 0 for false, and the reader treats any
            // non-zero value as true.
            writeInt(if (showAutomatically) 1 else 0)
            writeParcelable(title, flags)
            writeParcelable(explanation, flags)
            writeParcelable(doneButton, flags)
        }
    }

    /**
     * Builds a new instance by cloning the image, the two texts and the button, and by creating a
     * fresh GalleroColor for each color from its value alone.
     */
    fun clone() = CreditCardScannerIntroScreenConfiguration(
        image.clone(),
        GalleroColor(backgroundColor.value),
        GalleroColor(dividerColor.value),
        GalleroColor(handlerColor.value),
        showAutomatically,
        title.clone(),
        explanation.clone(),
        doneButton.clone()
    )

    /**
     * The config argument is passed on to the nested image, texts and button, while the colors are
     * serialised with their own parameterless toJson.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("image", image.toJson(config))
            put("backgroundColor", backgroundColor.toJson())
            put("dividerColor", dividerColor.toJson())
            put("handlerColor", handlerColor.toJson())
            put("showAutomatically", showAutomatically)
            put("title", title.toJson(config))
            put("explanation", explanation.toJson(config))
            put("doneButton", doneButton.toJson(config))
        }
    }

    companion object {
        @JvmStatic
        fun default() = CreditCardScannerIntroScreenConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScannerIntroScreenConfiguration> = object : Parcelable.Creator<CreditCardScannerIntroScreenConfiguration> {
            override fun newArray(size: Int): Array<CreditCardScannerIntroScreenConfiguration?> = arrayOfNulls(size)

            // Each nested object is read with this class's class loader, and the !! makes a null
            // entry throw NullPointerException instead of producing a half-built configuration.
            override fun createFromParcel(parcel: Parcel) = CreditCardScannerIntroScreenConfiguration(
                parcel.readParcelable<CreditCardScannerIntroImage>(CreditCardScannerIntroScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor>(CreditCardScannerIntroScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor>(CreditCardScannerIntroScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor>(CreditCardScannerIntroScreenConfiguration::class.java.classLoader)!!,
                parcel.readInt() != 0,
                parcel.readParcelable<StyledText>(CreditCardScannerIntroScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<StyledText>(CreditCardScannerIntroScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<ButtonConfiguration>(CreditCardScannerIntroScreenConfiguration::class.java.classLoader)!!
            )
        }
    }
}
