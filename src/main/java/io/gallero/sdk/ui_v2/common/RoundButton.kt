/*
 * Holds a round button's visibility flag, accessibility text and four colors (normal and active
 * background and foreground), and moves them between a Map, a JSON object, an Android Parcel and
 * an independent copy. The JSON constructor converts the object to a Map and delegates, so both
 * paths share one rule: a present key is cast to Boolean or String, and an absent key gets the
 * same default as the primary constructor. A present key holding null or a value of another type
 * fails the cast with an exception. clone builds fresh GalleroColor objects from each value, so
 * changing a color object on the copy leaves the original untouched.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Represents a round button (background, foreground, active, ...).
 *
 * @property visible Whether a button shall be visible to the user.
 * @property accessibilityDescription Accessibility description of the button.
 * @property backgroundColor Background color of the button.
 * @property foregroundColor Foreground color of the button, i.e. icon color.
 * @property activeBackgroundColor Background color of the button when it's active.
 * @property activeForegroundColor Foreground color of the button when it's active, i.e. icon color.
 */
@Stable
@ApiModel
data class RoundButton(
    var visible: Boolean = true,
    var accessibilityDescription: String = "",
    var backgroundColor: GalleroColor = GalleroColor(
        "#0000007A", false
    ),
    var foregroundColor: GalleroColor = GalleroColor("#FFFFFF", false),
    var activeBackgroundColor: GalleroColor = GalleroColor("#FFCE5C", false),
    var activeForegroundColor: GalleroColor = GalleroColor("#1C1B1F", false)
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoundButton> {
            // Reads fields in exactly the order writeToParcel wrote them: visible as an int, then
            // the description, then the four colors; reading out of order would shift every later
            // field. Any nonzero int counts as visible, and the !! throws if the parcel holds a
            // null string at that position.
            override fun createFromParcel(parcel: Parcel): RoundButton {
                return RoundButton(
                    visible = parcel.readInt() != 0,
                    accessibilityDescription = parcel.readString()!!,
                    backgroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                    foregroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                    activeBackgroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                    activeForegroundColor = GalleroColor.CREATOR.createFromParcel(parcel)
                )
            }

            // Lets the framework allocate typed arrays; every slot starts null and is filled
            // later.
            override fun newArray(size: Int): Array<RoundButton?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        @DefaultFactory
        fun default(): RoundButton = RoundButton()
    }

    /**
     * Create new [RoundButton] from Map.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("#0000007A", false),
        foregroundColor = if (source.containsKey("foregroundColor")) GalleroColor(source["foregroundColor"] as String, false) else GalleroColor("#FFFFFF", false),
        activeBackgroundColor = if (source.containsKey("activeBackgroundColor")) GalleroColor(source["activeBackgroundColor"] as String, false) else GalleroColor("#FFCE5C", false),
        activeForegroundColor = if (source.containsKey("activeForegroundColor")) GalleroColor(source["activeForegroundColor"] as String, false) else GalleroColor("#1C1B1F", false)
    )

    /**
     * Create new [RoundButton] from JSON.
     */
    constructor(json: JSONObject) : this(
        source = JsonMapConverter.toMap(json)
    )

    /**
     * Clone this object.
     */
    fun clone(): RoundButton = RoundButton(
        visible = visible,
        accessibilityDescription = accessibilityDescription,
        backgroundColor = GalleroColor(backgroundColor.value),
        foregroundColor = GalleroColor(foregroundColor.value),
        activeBackgroundColor = GalleroColor(activeBackgroundColor.value),
        activeForegroundColor = GalleroColor(activeForegroundColor.value)
    )

    @JvmOverloads
    fun toJson(config: io.gallero.sdk.common.ToJsonConfiguration = io.gallero.sdk.common.ToJsonConfiguration.default()): JSONObject {
        return JSONObject().also {
            it.put("visible", visible)
            it.put("accessibilityDescription", accessibilityDescription)
            it.put("backgroundColor", backgroundColor.toJson())
            it.put("foregroundColor", foregroundColor.toJson())
            it.put("activeBackgroundColor", activeBackgroundColor.toJson())
            it.put("activeForegroundColor", activeForegroundColor.toJson())
        }
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes visible as 1 or 0 because it is stored as an int, then the description, then the four
     * colors, each delegating to its own writeToParcel with the same flags; createFromParcel
     * relies on this exact order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (visible) 1 else 0)
        dest.writeString(accessibilityDescription)
        backgroundColor.writeToParcel(dest, flags)
        foregroundColor.writeToParcel(dest, flags)
        activeBackgroundColor.writeToParcel(dest, flags)
        activeForegroundColor.writeToParcel(dest, flags)
    }
}
