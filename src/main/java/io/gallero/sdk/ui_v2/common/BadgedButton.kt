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
 * The style of a badged button.
 */
@Stable
@ApiModel data class BadgedButton
constructor(

    /**
     * The background color of the badge (only visible if [visible] is @c true).
     * Default: @c #FFFFFF
     */
    @NonNull var badgeBackgroundColor: GalleroColor = GalleroColor("#FFFFFF", false),

    /**
     * The foreground color of the badge (only visible if [visible] is @c true).
     * Default: @c #C8193C
     */
    @NonNull var badgeForegroundColor: GalleroColor = GalleroColor("#C8193C", false),

    /**
     * Whether the button's badge should be visible. Default: @c true
     */
    var visible: Boolean = true,

    /**
     * The button's background color. Default: @c #0000007A
     */
    @NonNull var backgroundColor: GalleroColor = GalleroColor("#0000007A", false),

    /**
     * The button's foreground color. Default: @c #FFFFFF
     */
    @NonNull var foregroundColor: GalleroColor = GalleroColor("#FFFFFF", false),

    /**
     * The button's background color on selection. Default: @c #FFCE5C
     */
    @NonNull var activeBackgroundColor: GalleroColor = GalleroColor("#FFCE5C", false),

    /**
     * The button's foreground color on selection. Default: @c #1C1B1F
     */
    @NonNull var activeForegroundColor: GalleroColor = GalleroColor("#1C1B1F", false),

    ) : Parcelable {

    /**
     * Creates a deep copy of the style.
     *
     * @return a clone of this object.
     */
    @NonNull
    fun clone(): BadgedButton {
        // Each color is rebuilt from its value, so the clone holds no GalleroColor instance shared
        // with this button.
        return BadgedButton(
            badgeBackgroundColor = GalleroColor(badgeBackgroundColor.value),
            badgeForegroundColor = GalleroColor(badgeForegroundColor.value),
            visible = visible,
            backgroundColor = GalleroColor(backgroundColor.value),
            foregroundColor = GalleroColor(foregroundColor.value),
            activeBackgroundColor = GalleroColor(activeBackgroundColor.value),
            activeForegroundColor = GalleroColor(activeForegroundColor.value),
        )
    }

    // region Json Utils

    companion object {

        /**
         * Creator used to restore the button from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BadgedButton> = ParcelCreator()

        /**
         * Returns the default style.
         * @return the default style
         */
        @JvmStatic
        @NonNull
        fun default(): BadgedButton {
            // Returns a new instance per call, so mutating it does not change later defaults.
            return BadgedButton()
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
        // Key names are exactly the ones the Map constructor looks up, so renaming one here
        // requires renaming it there too.
        json.put("badgeBackgroundColor", badgeBackgroundColor.toJson())
        json.put("badgeForegroundColor", badgeForegroundColor.toJson())
        json.put("visible", visible)
        json.put("backgroundColor", backgroundColor.toJson())
        json.put("foregroundColor", foregroundColor.toJson())
        json.put("activeBackgroundColor", activeBackgroundColor.toJson())
        json.put("activeForegroundColor", activeForegroundColor.toJson())
        return json
    }

    /**
     * Creates the [BadgedButton] from a Map<String, Any?>.
     *
     * @param source the Map with the data.
     */
    constructor(source: Map<String, Any?>) : this(
        badgeBackgroundColor = if (source.containsKey("badgeBackgroundColor")) {
            // A present key always takes this branch. A null or non-String value throws on the
            // cast rather than falling back to the default.
            GalleroColor(source["badgeBackgroundColor"] as String, false)
        } else {
            // Every fallback in this constructor repeats the matching primary constructor default.
            // Keep them equal so a missing key yields the same value as default().
            GalleroColor("#FFFFFF", false)
        },
        badgeForegroundColor = if (source.containsKey("badgeForegroundColor")) {
            GalleroColor(source["badgeForegroundColor"] as String, false)
        } else {
            GalleroColor("#C8193C", false)
        },
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        backgroundColor = if (source.containsKey("backgroundColor")) {
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            GalleroColor("#0000007A", false)
        },
        foregroundColor = if (source.containsKey("foregroundColor")) {
            GalleroColor(source["foregroundColor"] as String, false)
        } else {
            GalleroColor("#FFFFFF", false)
        },
        activeBackgroundColor = if (source.containsKey("activeBackgroundColor")) {
            GalleroColor(source["activeBackgroundColor"] as String, false)
        } else {
            GalleroColor("#FFCE5C", false)
        },
        activeForegroundColor = if (source.containsKey("activeForegroundColor")) {
            GalleroColor(source["activeForegroundColor"] as String, false)
        } else {
            GalleroColor("#1C1B1F", false)
        },
    )

    /**
     * Creates the [BadgedButton] from a JSONObject.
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

    // Layout is badgeBackgroundColor, badgeForegroundColor, visible as an int (1 or 0), then
    // backgroundColor, foregroundColor, activeBackgroundColor and activeForegroundColor.
    // createFromParcel depends on this exact order, so both must change together when a field is
    // added or moved.
    override fun writeToParcel(@NonNull out: Parcel, flags: Int) {
        badgeBackgroundColor.writeToParcel(out, flags)
        badgeForegroundColor.writeToParcel(out, flags)
        out.writeInt(if (visible) 1 else 0)
        backgroundColor.writeToParcel(out, flags)
        foregroundColor.writeToParcel(out, flags)
        activeBackgroundColor.writeToParcel(out, flags)
        activeForegroundColor.writeToParcel(out, flags)
    }

    class ParcelCreator : Parcelable.Creator<BadgedButton> {
        @NonNull
        override fun createFromParcel(@NonNull parcel: Parcel): BadgedButton {
            // Reads in the same order writeToParcel writes. visible sits between the badge colors
            // and the button colors, and any nonzero int restores it as true.
            return BadgedButton(
                badgeBackgroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                badgeForegroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                visible = parcel.readInt() != 0,
                backgroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                foregroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                activeBackgroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                activeForegroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<out BadgedButton?> {
            return arrayOfNulls(size)
        }
    }

    // endregion
}
