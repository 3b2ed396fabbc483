/*
 * Holds the settings for an acknowledgement screen: title text, minimum document quality, when
 * acknowledgement is shown, the bad-image hint, background colour and bottom bar. Each setting can
 * come from its constructor defaults, a map or JSONObject, or an Android Parcel, and toJson writes
 * it back under the same keys the map constructor reads. Parcel writing and reading must keep one
 * field order. clone builds a new instance from copies of the nested objects.
 */
package io.gallero.sdk.ui_v2.document.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.process.DocumentQuality
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.IconUserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject
import json.toMap

/**
 * All properties are var, so screen code can change a configuration in place. Use clone to get an
 * independent copy first.
 */
@ApiModel
@Stable
data class AcknowledgementScreenConfiguration(
    /**
     * Configuration for the top bar title
     */
    var topBarTitle: StyledText = StyledText(false, "?acknowledgementTitle", GalleroColor("?sbColorOnPrimary", false)),
    var minimumQuality: DocumentQuality = DocumentQuality.POOR,
    var acknowledgementMode: AcknowledgementMode = AcknowledgementMode.ALWAYS,
    /**
     * Configuration for the icon and text of the bad image hint.
     */
    var badImageHint: IconUserGuidanceConfiguration = IconUserGuidanceConfiguration(
        true,
        IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
        StyledText(text = "?acknowledgementScreenBadDocumentHint", color = GalleroColor("?sbColorOnPrimary", false)),
        BackgroundStyle(GalleroColor("?sbColorNegative", false), GalleroColor("?sbColorNegative", false), 0.0)
    ),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var bottomBar: AcknowledgementBottomBar = AcknowledgementBottomBar()
) : Parcelable {

    /**
     * Each key that is present replaces its default; an absent key falls back to the same default
     * the primary constructor uses, so the two sets of defaults must be edited together. A key
     * present with a null or wrongly typed value fails its cast and throws.
     */
    constructor(source: Map<String, Any?>) : this(
        topBarTitle = if (source.containsKey("topBarTitle"))
            StyledText(source["topBarTitle"] as Map<String, Any?>)
        else StyledText(false, "?acknowledgementTitle", GalleroColor("?sbColorOnPrimary", false)),
        minimumQuality = if (source.containsKey("minimumQuality"))
            DocumentQuality.fromJson(source["minimumQuality"] as String)
        else DocumentQuality.POOR,
        acknowledgementMode = if (source.containsKey("acknowledgementMode"))
            AcknowledgementMode.fromJson(source["acknowledgementMode"] as String)
        else AcknowledgementMode.ALWAYS,
        badImageHint = if (source.containsKey("badImageHint"))
            IconUserGuidanceConfiguration(source["badImageHint"] as Map<String, Any?>)
        else IconUserGuidanceConfiguration(
            true,
            IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
            StyledText(text = "?acknowledgementScreenBadDocumentHint", color = GalleroColor("?sbColorOnPrimary", false)),
            BackgroundStyle(GalleroColor("?sbColorNegative", false), GalleroColor("?sbColorNegative", false), 0.0)
        ),
        backgroundColor = if (source.containsKey("backgroundColor"))
            GalleroColor(source["backgroundColor"] as String, false)
        else GalleroColor("?sbColorOutline", false),
        bottomBar = if (source.containsKey("bottomBar"))
            AcknowledgementBottomBar(source["bottomBar"] as Map<String, Any?>)
        else AcknowledgementBottomBar(),
    )

    /**
     * Converts the JSON to a map and delegates, so both paths share one set of rules.
     */
    constructor(json: JSONObject) : this(json.toMap())


    override fun describeContents(): Int = 0

    /**
     * Enums are written by name and nested objects in a fixed order. createFromParcel reads them
     * back in this exact sequence, so reordering either side corrupts the fields that follow.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(topBarTitle, flags)
        writeString(minimumQuality.name)
        writeString(acknowledgementMode.name)
        writeParcelable(badImageHint, flags)
        writeParcelable(backgroundColor, flags)
        // The bottom bar's fields are written inline with no class header, matching the
        // parcelableCreator read on the other side.
        bottomBar.writeToParcel(dest, flags)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<AcknowledgementScreenConfiguration> {
            override fun createFromParcel(source: Parcel) =
                AcknowledgementScreenConfiguration(
                    topBarTitle = source.readParcelable<StyledText>(AcknowledgementScreenConfiguration::class.java.classLoader)!!,
                    minimumQuality = source.readString()!!.let(DocumentQuality::valueOf),
                    acknowledgementMode = source.readString()!!.let(AcknowledgementMode::valueOf),
                    badImageHint = source.readParcelable<IconUserGuidanceConfiguration>(AcknowledgementScreenConfiguration::class.java.classLoader)!!,
                    backgroundColor = source.readParcelable<GalleroColor>(AcknowledgementScreenConfiguration::class.java.classLoader)!!,
                    bottomBar = parcelableCreator<AcknowledgementBottomBar>().createFromParcel(source)
                )

            override fun newArray(size: Int): Array<AcknowledgementScreenConfiguration?> =
                arrayOfNulls(size)
        }

        /**
         * Creates the default configuration.
         */
        @JvmStatic
        fun default(): AcknowledgementScreenConfiguration =
            AcknowledgementScreenConfiguration()
    }

    /**
     * Nested objects are copied through their own clone. Enum values are shared because they are
     * constants.
     */
    fun clone(): AcknowledgementScreenConfiguration =
        AcknowledgementScreenConfiguration(
            topBarTitle = topBarTitle.clone(),
            minimumQuality = minimumQuality,
            acknowledgementMode = acknowledgementMode,
            badImageHint = badImageHint.clone(),
            backgroundColor = GalleroColor(backgroundColor.value),
            bottomBar = bottomBar.clone()
        )

    /**
     * Keys mirror the map constructor, so toJson output can be passed back to the JSONObject
     * constructor to rebuild the configuration. The config argument is passed to nested objects
     * and not used by the enum or colour conversions.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("topBarTitle", topBarTitle.toJson(config))
        put("minimumQuality", minimumQuality.toJson())
        put("acknowledgementMode", acknowledgementMode.toJson())
        put("badImageHint", badImageHint.toJson(config))
        put("backgroundColor", backgroundColor.toJson())
        put("bottomBar", bottomBar.toJson(config))
    }
}
