/*
 * Describes a top bar through its title text, display mode, status bar mode, background color and
 * cancel button. It converts that description to and from a map, JSONObject, JSON output and
 * Parcel. Nested values are parsed, cloned, serialized and parcelled by their own types' map
 * constructors, clone, toJson, writeToParcel and CREATOR. The two enums travel as their constant
 * names. The same defaults appear both in the primary constructor and in the map constructor's
 * else branches, so a change to one must be repeated in the other.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

@Stable
@ApiModel
data class TopBarConfiguration(
    var title: StyledText = StyledText(false, "Scan Item", GalleroColor("?sbColorOnPrimary", false)),
    var mode: TopBarMode = TopBarMode.SOLID,
    var statusBarMode: StatusBarMode = StatusBarMode.LIGHT,
    var backgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(
        text = "Cancel",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
) : Parcelable {

    /**
     * Constructor of the model class from the [Map]
     *
     * @param source the map containing the model fields.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        title = if (source.containsKey("title")) {
            // The value under title must be a Map, which StyledText's map constructor then parses.
            // Any other type makes the cast throw instead of falling back to the default.
            StyledText(source["title"] as Map<String, Any?>)
        } else {
            StyledText(false, "Scan Item", GalleroColor("?sbColorOnPrimary", false))
        },
        mode = if (source.containsKey("mode")) {
            // fromJson is valueOf on the exact constant name, so "SOLID" parses but "solid" throws
            // IllegalArgumentException.
            TopBarMode.fromJson(source["mode"] as String)
        } else {
            TopBarMode.SOLID
        },
        statusBarMode = if (source.containsKey("statusBarMode")) {
            StatusBarMode.fromJson(source["statusBarMode"] as String)
        } else {
            StatusBarMode.LIGHT
        },
        backgroundColor = if (source.containsKey("backgroundColor")) {
            // The color arrives as a plain string, for example "?sbColorPrimary", and is wrapped
            // with the same false second argument that the defaults use.
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            GalleroColor("?sbColorPrimary", false)
        },
        cancelButton = if (source.containsKey("cancelButton")) {
            ButtonConfiguration(source["cancelButton"] as Map<String, Any?>)
        } else {
            // This fallback mirrors the primary constructor's default cancel button, so the two
            // must be edited together.
            ButtonConfiguration(
                text = "Cancel",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        }
    )

    /**
     * Input goes through JsonMapConverter.toMap, so JSON gets exactly the map constructor's key
     * checks and fallbacks.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Creates and returns a copy of this model
     *
     * @return A cloned copy of this model.
     */
    fun clone(): TopBarConfiguration = TopBarConfiguration(
        title = title.clone(),
        mode = mode,
        statusBarMode = statusBarMode,
        backgroundColor = GalleroColor(backgroundColor.value),
        cancelButton = cancelButton.clone()
    )

    /**
     * Serializes this model to JSON
     *
     * @return This model as a JSON value.
     */

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            // Only the nested title and cancel button receive the caller's config. The enums and
            // background color are serialized without it.
            put("title", title.toJson(config))
            // Enums are written as their names, which the map constructor reads back through
            // fromJson.
            put("mode", mode.toJson())
            put("statusBarMode", statusBarMode.toJson())
            put("backgroundColor", backgroundColor.toJson())
            put("cancelButton", cancelButton.toJson(config))
        }
    }

    @Suppress("Unchecked_cast")
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // Each nested type appends its own data to the same parcel at the current position. For
        // that reason, inserting, removing or reordering a write here must be matched in
        // createFromParcel.
        title.writeToParcel(this, flags)
        writeString(mode.name)
        writeString(statusBarMode.name)
        backgroundColor.writeToParcel(this, flags)
        cancelButton.writeToParcel(this, flags)
    }

    @Suppress("UNCHECKED_CAST")
    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun default() = TopBarConfiguration()

        @Suppress("Unchecked_cast")
        @JvmField
        val CREATOR: Parcelable.Creator<TopBarConfiguration> =
            object : Parcelable.Creator<TopBarConfiguration> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    // The arguments are evaluated in source order, which keeps each read aligned
                    // with writeToParcel, and each nested CREATOR consumes its share of the
                    // parcel. A null string makes the !! throw, and a name missing from the enum
                    // makes valueOf throw IllegalArgumentException.
                    TopBarConfiguration(
                        title = StyledText.CREATOR.createFromParcel(this),
                        mode = TopBarMode.valueOf(readString()!!),
                        statusBarMode = StatusBarMode.valueOf(readString()!!),
                        backgroundColor = GalleroColor.CREATOR.createFromParcel(this),
                        cancelButton = ButtonConfiguration.CREATOR.createFromParcel(this)
                    )
                }

                override fun newArray(size: Int): Array<TopBarConfiguration?> =
                    arrayOfNulls(size)
            }
    }


}
