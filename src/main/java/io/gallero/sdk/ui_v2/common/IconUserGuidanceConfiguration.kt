/*
 * Holds the settings for icon-based user guidance: visibility, icon style, title text style and
 * background style. It converts them to and from a string-keyed map or JSONObject, a JSONObject
 * output and an Android Parcel. The map constructor takes each key that is present and otherwise
 * uses the same default as the primary constructor. The JSON constructor flattens its input to a
 * map first. writeToParcel and createFromParcel must handle the fields in the same order: visible
 * as an int, then icon, title and background.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONObject

/**
 * A configuration class for displaying an icon-based user guidance.
 *
 * Use this to display icon-based user guidance with an optional title and background.
 */
@ApiModel
@Stable
data class IconUserGuidanceConfiguration(
    /**
     * Controls whether the icon-based user guidance is displayed
     */
    var visible: Boolean = true,
    /**
     * The configuration for the icon style
     */
    var icon: IconStyle = IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    /**
     * The configuration for the title text style
     */
    var title: StyledText = StyledText(color = GalleroColor("?sbColorOnPrimary", false)),
    /**
     * The configuration for the background style
     */
    var background: BackgroundStyle = BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceLow", false)),
) : Parcelable {

    companion object {
        @JvmStatic
        fun default(): IconUserGuidanceConfiguration = IconUserGuidanceConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<IconUserGuidanceConfiguration> =
            IconUserGuidanceParcelCreator()
    }

    /**
     * A missing key gets its default, but a key that is present is cast as-is, so a null or
     * wrongly typed value throws here. For example, {"visible": false} gives visible false and the
     * default icon, title and background.
     */
    constructor(
        source: Map<String, Any?>,
    ) : this(
        visible = if (source.containsKey("visible")) {
            source["visible"] as Boolean
        } else {
            true
        },
        icon = if (source.containsKey("icon")) {
            // The nested map is handed to IconStyle's own map constructor, so its missing sub-keys
            // follow that class's defaults.
            IconStyle(source["icon"] as Map<String, Any?>)
        } else {
            IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        },
        title = if (source.containsKey("title")) {
            StyledText(source["title"] as Map<String, Any?>)
        } else {
            StyledText(color = GalleroColor("?sbColorOnPrimary", false))
        },
        background = if (source.containsKey("background")) {
            BackgroundStyle(source["background"] as Map<String, Any?>)
        } else {
            BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceLow", false))
        },
    )

    /**
     * After conversion, the same rule applies as for the map: absent keys get defaults and present
     * keys must already have the right type.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun clone() = IconUserGuidanceConfiguration(
        visible = this.visible,
        icon = this.icon.clone(),
        title = this.title.clone(),
        background = this.background.clone(),
    )

//  region Serialization
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // The keys match those read by the map constructor, so this output can be passed back
        // through the JSONObject constructor. Nested styles are serialized by their own toJson
        // with the same config.
        return JSONObject().apply {
            put("visible", visible)
            put("icon", icon.toJson(config))
            put("title", title.toJson(config))
            put("background", background.toJson(config))
        }
    }

//  endregion Serialization

//  region Parcelable
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Parcel has no boolean write here, so visible is stored as 1 or 0 and read back as true
        // for any non-zero int.
        out.writeInt(if (visible) 1 else 0)
        // Nested objects write themselves straight into the same parcel with no type tag, so the
        // reader must call the matching CREATOR in exactly this order.
        icon.writeToParcel(out, flags)
        title.writeToParcel(out, flags)
        background.writeToParcel(out, flags)
    }
//  endregion Parcelable

    class IconUserGuidanceParcelCreator : Parcelable.Creator<IconUserGuidanceConfiguration> {

        /**
         * Reads in the order writeToParcel wrote: the int flag, then icon, title and background.
         */
        override fun createFromParcel(parcel: Parcel): IconUserGuidanceConfiguration {
            return IconUserGuidanceConfiguration(
                visible = parcel.readInt() != 0,
                icon = IconStyle.CREATOR.createFromParcel(parcel),
                title = StyledText.CREATOR.createFromParcel(parcel),
                background = BackgroundStyle.CREATOR.createFromParcel(parcel),
            )
        }

        /**
         * Required by Parcelable.Creator; the array starts filled with nulls.
         */
        override fun newArray(size: Int): Array<IconUserGuidanceConfiguration?> {
            return arrayOfNulls(size)
        }

    }
}
