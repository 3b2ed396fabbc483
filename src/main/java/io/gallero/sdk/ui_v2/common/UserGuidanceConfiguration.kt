/*
 * Holds a visibility flag, a styled title and a background style, and converts them between a
 * string-keyed map, a JSON object and an Android Parcel. A JSON object is first turned into a map.
 * Each key that is present is read from it, and each missing key falls back to the same defaults
 * as the primary constructor. toJson and writeToParcel both handle the three fields and pass title
 * and background to those types' own converters. CREATOR must read the fields in the same order
 * that writeToParcel writes them.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel

@Stable
@ApiModel
data class UserGuidanceConfiguration(
    var visible: Boolean = true,
    var title: StyledText = StyledText(
        color = GalleroColor("?sbColorOnPrimary", false),
    ),
    var background: BackgroundStyle = BackgroundStyle(
        GalleroColor("#00000000", false),
        GalleroColor("?sbColorSurfaceLow", false),
    )
) : Parcelable {

    /**
     * Only a missing key gets the default. If a key is present but holds null or a value of
     * another type, the cast throws.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) { source["visible"] as Boolean } else { true },
        title = if (source.containsKey("title")) { StyledText(source["title"] as Map<String, Any?>) } else { StyledText(
            color = GalleroColor("?sbColorOnPrimary", false),
        ) },
        background = if (source.containsKey("background")) { BackgroundStyle(source["background"] as Map<String, Any?>) } else { BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("?sbColorSurfaceLow", false),
        ) },
    )

    constructor(source: org.json.JSONObject) : this(JsonMapConverter.toMap(source))

    /**
     * The nested values are copied through their own clone, because the data-class copy() would
     * leave the clone sharing the same title and background objects.
     */
    fun clone() = UserGuidanceConfiguration(
    	visible = this.visible,
    	title = this.title.clone(),
    	background = this.background.clone(),
    )

    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): org.json.JSONObject {
        return org.json.JSONObject().also { map ->
            map.put("visible", this.visible)
            map.put("title", this.title.toJson(config))
            map.put("background", this.background.toJson(config))
        }
    }

    companion object {
        @JvmStatic
        fun default() = UserGuidanceConfiguration()

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserGuidanceConfiguration> {
            override fun createFromParcel(parcel: Parcel): UserGuidanceConfiguration {
                // The Boolean travels as an Int, and any nonzero value reads as true, which
                // matches the 1 or 0 written in writeToParcel.
                val visible = parcel.readInt() != 0
                val title = StyledText.CREATOR.createFromParcel(parcel)
                val background = BackgroundStyle.CREATOR.createFromParcel(parcel)
                return UserGuidanceConfiguration(visible = visible, title = title, background = background)
            }

            override fun newArray(size: Int): Array<UserGuidanceConfiguration?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
		// Visible, then title, then background: this order must stay in step with
		// createFromParcel, or the nested readers would consume the wrong bytes.
		out.writeInt(if (visible) 1 else 0)
		title.writeToParcel(out, flags)
		background.writeToParcel(out, flags)
    }
}
