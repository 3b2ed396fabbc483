package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject
import json.JsonMapConverter

/**
 * The configuration parameters for the [IconButton].
 */
@ApiModel
@Stable
data class IconButton(
    /**
     * Specifies the button visibility.
     */
    var visible: Boolean = true,

    /**
     * Specifies the button icon [GalleroColor].
     */
    var color: GalleroColor = GalleroColor("#FFFFFF", false),

    /**
     * Specifies the accessibility description for the button.
     *
     * Defaults to empty string.
     */
    var accessibilityDescription: String = ""
) : Parcelable {

    /**
     * Creates a new [IconButton] instance from the given [iniSource]
     */
    constructor(
        iniSource: Map<String, Any?>
    ) : this(
        visible = if (iniSource.containsKey("visible")) iniSource["visible"] as Boolean else true,
        color = kotlin.run {if (iniSource.containsKey("color")) GalleroColor(iniSource["color"] as String, false) else GalleroColor("#FFFFFF", false)},
        accessibilityDescription = if (iniSource.containsKey("accessibilityDescription")) iniSource["accessibilityDescription"] as String else ""
    )

    /**
     * Creates a new [IconButton] instance from the given [json]
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    companion object {
        /**
         * Creates an [IconButton] with default values.
         */
        @JvmStatic
        fun default(
        ) : IconButton {
            return IconButton(
                
            )
        }

        /**
         * The companion constant to the [Creator] of this [Parcelable] class
         */
        @JvmField // allows to use CREATOR as a Java static field
        val CREATOR: Parcelable.Creator<IconButton> = Creator()
    }

    /**
     * Creates a deep copy of this instance
     *
     * @return the cloned object.
     */
    fun clone() : IconButton {
        // The color is rebuilt from its value, so the copy and this instance never share one
        // [GalleroColor] object. The description is an immutable String and can be shared.
        return IconButton(visible = visible,
            color = GalleroColor(this.color.value),
            accessibilityDescription = accessibilityDescription
        )
    }

    /**
     * Serializes this IconButton instance into a JSON
     *
     * @return the resulting JSON object
     */
    @Suppress("UNUSED_PARAMETER")
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) : JSONObject {
        return JSONObject().also{ json ->
        
            json.put("visible", visible)
        
            // The color is nested as its own JSON object. An empty description is still written as
            // an empty string, never left out. `config` is not read.
            json.put("color", color.toJson())
        
            json.put("accessibilityDescription", accessibilityDescription)
        
        }
    }

    override fun describeContents(): Int {
        return 0 // default impl.
    }

    /**
     * The fields compared here must stay in step with [hashCode], or equal buttons could hash
     * differently in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IconButton) return false
        if (visible != other.visible) return false
        if (color != other.color) return false
        return accessibilityDescription == other.accessibilityDescription
    }

    /**
     * With visible=true the result starts at 1231 (Boolean's hash for true), then becomes 31 *
     * 1231 + the color's hash, and so on for the description.
     */
    override fun hashCode(): Int {
        var result = visible.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + accessibilityDescription.hashCode()
        return result
    }

    override fun toString(): String {
        return "IconButton(" +
                "visible=$visible, " +
                "color=$color, " +
                "accessibilityDescription=$accessibilityDescription)"
    }

    /**
     * Fields must be written in the same order [Creator.createFromParcel] reads them: visible as 1
     * or 0, then the color, then the description.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (visible) 1 else 0)
        color.writeToParcel(out, flags)
        out.writeString(accessibilityDescription)
    }

    /**
     * [Parcelable.Creator] for the [IconButton].
     */
    class Creator : Parcelable.Creator<IconButton> {
        /**
         * The `!!` holds because [writeToParcel] always writes the non-null description. A parcel
         * with null in that slot would throw here.
         */
        override fun createFromParcel(source: Parcel): IconButton {
            return IconButton(
                visible = source.readInt() != 0,
                color = GalleroColor.CREATOR.createFromParcel(source),
                accessibilityDescription = source.readString()!!
            )
        }

        /**
         * The platform calls this to get a null-filled array of the requested size, which it then
         * fills when reading an array of these.
         */
        override fun newArray(size: Int): Array<IconButton?> {
            return arrayOfNulls(size)
        }
    }
}
