package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONObject

/**
 * The style of a button badge.
 */
@Stable
@ApiModel data class BadgeStyle
constructor(

    /**
     * Whether the badge is visible. Default: @c true
     */
    var visible: Boolean = true,

    /**
     * The background style of the badge.
     */
    @NonNull var background: BackgroundStyle = BackgroundStyle(),

    /**
     * The text color of the badge.
     * Default: ?sbColorOnSurface
     */
    @NonNull var foregroundColor: GalleroColor = GalleroColor("?sbColorOnSurface", false),

) : Parcelable {

    /**
     * Creates a deep copy of the style.
     *
     * @return a clone of this object.
     */
    @NonNull
    fun clone(): BadgeStyle {
        // Builds new BackgroundStyle and GalleroColor objects, so the clone shares none of them
        // with this style.
        return BadgeStyle(
            visible = visible,
            background = background.clone(),
            foregroundColor = GalleroColor(foregroundColor.value),
        )
    }

    // region Json Utils

    companion object {

        /**
         * Creator used to restore the style from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BadgeStyle> = ParcelCreator()

        /**
         * Returns the default style.
         * @return the default style
         */
        @JvmStatic
        @NonNull
        fun default(): BadgeStyle {
            // Returns a new instance on every call, so changing the result leaves later defaults
            // untouched.
            return BadgeStyle()
        }
    }

    /**
     * Exports the style into a JSONObject.
     *
     * @param config the configuration for converting this style to a JSONObject.
     *
     * @return the JSONObject representing this style.
     */
    @NonNull
    fun toJson(
        @NonNull config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        val json = JSONObject()
        json.put("visible", visible)
        // Only background receives config. The color is exported without it.
        json.put("background", background.toJson(config))
        json.put("foregroundColor", foregroundColor.toJson())
        return json
    }

    /**
     * Creates the [BadgeStyle] from a Map<String, Any?>.
     *
     * @param source the Map with the data.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        background = if (source.containsKey("background")) {
            // A present key never falls back to a default. A null or wrongly typed value fails the
            // cast and throws.
            BackgroundStyle(source["background"] as Map<String, Any?>)
        } else {
            BackgroundStyle()
        },
        foregroundColor = if (source.containsKey("foregroundColor")) {
            GalleroColor(source["foregroundColor"] as String, false)
        } else {
            // These fallbacks repeat the primary constructor defaults and must stay equal to them,
            // so that a missing key gives the same style as default().
            GalleroColor("?sbColorOnSurface", false)
        },
    )

    /**
     * Creates the [BadgeStyle] from a JSONObject.
     *
     * @param json the JSONObject with the data.
     */
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    // endregion

    // region Parcelable Methods

    override fun describeContents(): Int {
        return 0
    }

    // Parcel layout is visible as an int (1 or 0), then background, then foregroundColor.
    // createFromParcel reads this exact sequence, so adding or reordering a field means changing
    // both sides.
    override fun writeToParcel(@NonNull out: Parcel, flags: Int) {
        out.writeInt(if (visible) 1 else 0)
        background.writeToParcel(out, flags)
        foregroundColor.writeToParcel(out, flags)
    }

    class ParcelCreator : Parcelable.Creator<BadgeStyle> {
        @NonNull
        override fun createFromParcel(@NonNull parcel: Parcel): BadgeStyle {
            // Reads fields in the order writeToParcel writes them. Any nonzero int restores
            // visible as true.
            return BadgeStyle(
                visible = parcel.readInt() != 0,
                background = BackgroundStyle.CREATOR.createFromParcel(parcel),
                foregroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<out BadgeStyle?> {
            return arrayOfNulls(size)
        }
    }

    // endregion
}
