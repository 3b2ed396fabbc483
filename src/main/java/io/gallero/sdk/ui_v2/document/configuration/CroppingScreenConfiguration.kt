package io.gallero.sdk.ui_v2.document.configuration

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

import org.json.JSONException
import org.json.JSONObject

import factory.DefaultFactory

/**
 * Holds all user interface configuration data for the cropping screen.
 */
@ApiModel
data class CroppingScreenConfiguration(
    /**
     * Top bar back button configuration.
     *
     * Defines the rendering and behavior properties of the top bar back button.
     *
     * @param visible: A Boolean value specifying whether or not the button should be available on the screen. Set to _true_ by default.
     *
     * @param text: Back button text. You can localize that string using the key "?croppingTopBarCancelButtonTitle".
     *
     * @param accessibilityId: An accessibility ID for the back button.
     * It can be localized using the key "?accessibilityDescriptionCroppingTopBarCancelButton" by default.
     *
     * @param background: Defines the background style of the back button.
     *
     * @param foreground: Defines the foreground style of the back button.
     */
    var topBarBackButton: ButtonConfiguration =
        ButtonConfiguration(
            true,
            "?croppingTopBarCancelButtonTitle",
            "?accessibilityDescriptionCroppingTopBarCancelButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),

    /**
     * Configuration of the text displayed in the top bar of the cropping screen.
     *
     * @param text: Top bar text. You can localize that string using the key "?croppingScreenTitle".
     */
    var topBarTitle: StyledText = StyledText(
            text = "?croppingScreenTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),

    /**
     * Top bar confirm button configuration.
     *
     * Defines the rendering and behavior properties of the top bar confirm button.
     *
     * @param visible: A Boolean value specifying whether or not the button should be available on the screen. Set to _true_ by default.
     *
     * @param text: Confirm button text. You can localize that string using the key "?croppingTopBarConfirmButtonTitle".
     *
     * @param accessibilityId: An accessibility ID for the confirm button.
     * It can be localized using the key "?accessibilityDescriptionCroppingTopBarConfirmButton" by default.
     *
     * @param background: Defines the background style of the confirm button.
     *
     * @param foreground: Defines the foreground style of the confirm button.
     */
    var topBarConfirmButton: ButtonConfiguration =
        ButtonConfiguration(
            true,
            "?croppingTopBarConfirmButtonTitle",
            "?accessibilityDescriptionCroppingTopBarConfirmButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),

    /**
     * The background color of the cropping screen.
     *
     * Set to "?sbColorOutline" by default.
     */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),

    /**
     * The color in which the draggable handlers will be shown on the screen.
     *
     * Set to "?sbColorSurface" by default.
     */
    var croppingHandlerColor: GalleroColor = GalleroColor("?sbColorSurface", false),

    /**
     * The color of the lines which form the polygon the user is able to manipulate.
     *
     * Set to "?sbColorSurface" by default.
     */
    var croppingPolygonColor: GalleroColor = GalleroColor("?sbColorSurface", false),

    /**
     * The color of the magnetic assisting hint lines.
     *
     * Set to "?sbColorSurface" by default.
     */
    var croppingPolygonMagneticLineColor: GalleroColor = GalleroColor("?sbColorSurface", false),

    /**
     * Configuration of the bottom bar of the cropping screen.
     */
    var bottomBar: CroppingBottomBar = CroppingBottomBar()
) : Parcelable {
    /**
     * Construct the [CroppingScreenConfiguration] and initialize it with the values from the given [Map].
     * @param source Map with keys+values for the [CroppingScreenConfiguration].
     */
    constructor(source: Map<String, Any?>) : this(
        topBarBackButton =
        if (source.containsKey("topBarBackButton"))
            ButtonConfiguration(source["topBarBackButton"] as Map<String, Any?>)
        else
            ButtonConfiguration(
                true,
                "?croppingTopBarCancelButtonTitle",
                "?accessibilityDescriptionCroppingTopBarCancelButton",
                BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
            ),
        topBarTitle =
        if (source.containsKey("topBarTitle"))
            StyledText(source["topBarTitle"] as Map<String, Any?>)
        else
            StyledText(
                text = "?croppingScreenTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
        topBarConfirmButton =
        if (source.containsKey("topBarConfirmButton"))
            ButtonConfiguration(source["topBarConfirmButton"] as Map<String, Any?>)
        else
            ButtonConfiguration(
                true,
                "?croppingTopBarConfirmButtonTitle",
                "?accessibilityDescriptionCroppingTopBarConfirmButton",
                BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
            ),
        backgroundColor =
        if (source.containsKey("backgroundColor"))
            GalleroColor(source["backgroundColor"] as String, false)
        else
            GalleroColor("?sbColorOutline", false),
        croppingHandlerColor =
        if (source.containsKey("croppingHandlerColor"))
            GalleroColor(source["croppingHandlerColor"] as String, false)
        else
            GalleroColor("?sbColorSurface", false),
        croppingPolygonColor =
        if (source.containsKey("croppingPolygonColor"))
            GalleroColor(source["croppingPolygonColor"] as String, false)
        else
            GalleroColor("?sbColorSurface", false),
        croppingPolygonMagneticLineColor =
        if (source.containsKey("croppingPolygonMagneticLineColor"))
            GalleroColor(source["croppingPolygonMagneticLineColor"] as String, false)
        else
            GalleroColor("?sbColorSurface", false),
        bottomBar =
        if (source.containsKey("bottomBar"))
            CroppingBottomBar(source["bottomBar"] as Map<String, Any?>)
        else
            CroppingBottomBar()
    )

    /**
     * Construct the [CroppingScreenConfiguration] and initialize it with the values from the given [JSONObject].
     * @param json JSONObject with keys+values for the [CroppingScreenConfiguration].
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Creates a new instance of this configuration class with the exact same properties as this one.
     *
     * @return Deep copy of `this` instance.
     */
    fun clone() = CroppingScreenConfiguration(
        topBarBackButton.clone(),
        topBarTitle.clone(),
        topBarConfirmButton.clone(),
        GalleroColor(backgroundColor.value),
        GalleroColor(croppingHandlerColor.value),
        GalleroColor(croppingPolygonColor.value),
        GalleroColor(croppingPolygonMagneticLineColor.value),
        bottomBar.clone()
    )

    /**
     * Creates representation of this object in [JSONObject] format.
     *
     * @param config Set of parameters which should be taken into account when generating the json object.
     */
    @Throws(JSONException::class)
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ) = JSONObject().apply {
        // Keys match those the Map constructor looks up, so each entry written here is read back
        // into the same property by that constructor.
        put("topBarBackButton", topBarBackButton.toJson(config))
        put("topBarTitle", topBarTitle.toJson(config))
        put("topBarConfirmButton", topBarConfirmButton.toJson(config))
        // The colors take no config argument, unlike the nested objects above and below.
        put("backgroundColor", backgroundColor.toJson())
        put("croppingHandlerColor", croppingHandlerColor.toJson())
        put("croppingPolygonColor", croppingPolygonColor.toJson())
        put("croppingPolygonMagneticLineColor", croppingPolygonMagneticLineColor.toJson())
        put("bottomBar", bottomBar.toJson(config))
    }

    /**
     * Returns 0 because no special contents such as file descriptors are reported for this object.
     */
    override fun describeContents() = 0

    /**
     * The write order here is the read order in createFromParcel; reordering, adding or removing a
     * field on one side only shifts every later read onto the wrong type.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(topBarBackButton, flags)
        out.writeParcelable(topBarTitle, flags)
        out.writeParcelable(topBarConfirmButton, flags)
        out.writeParcelable(backgroundColor, flags)
        out.writeParcelable(croppingHandlerColor, flags)
        out.writeParcelable(croppingPolygonColor, flags)
        out.writeParcelable(croppingPolygonMagneticLineColor, flags)
        // bottomBar is written inline instead of through writeParcelable, so no class name
        // precedes it; it must be read back with CroppingBottomBar.CREATOR.createFromParcel, not
        // readParcelable.
        bottomBar.writeToParcel(out, flags)
    }

    /**
     * Rebuilds the configuration from a parcel written by writeToParcel, reading the eight fields
     * in the same order.
     */
    class Creator : Parcelable.Creator<CroppingScreenConfiguration> {
        override fun createFromParcel(parcel: Parcel): CroppingScreenConfiguration {
            // Each readParcelable uses this class's class loader to resolve the nested Parcelable
            // types; a null result hits the !! and throws NullPointerException, so a parcel not
            // written by writeToParcel fails here instead of producing a partly built object.
            return CroppingScreenConfiguration(
                parcel.readParcelable<ButtonConfiguration?>(CroppingScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<StyledText?>(CroppingScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<ButtonConfiguration?>(CroppingScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor?>(CroppingScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor?>(CroppingScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor?>(CroppingScreenConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor?>(CroppingScreenConfiguration::class.java.classLoader)!!,
                CroppingBottomBar.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Required by Parcelable.Creator for typed arrays; every slot starts as null and is filled
         * by the caller.
         */
        override fun newArray(size: Int): Array<CroppingScreenConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * CREATOR is looked up by the Parcelable mechanism as a static field of this class.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CroppingScreenConfiguration> = Creator()

        @DefaultFactory
        @JvmStatic
        fun default() = CroppingScreenConfiguration()
    }
}
