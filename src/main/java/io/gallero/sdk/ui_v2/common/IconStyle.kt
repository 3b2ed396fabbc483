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
 * The configuration parameters for an icon.
 */
@ApiModel
@Stable
data class IconStyle(
    /**
     * Specifies the icon visibility.
     *
     * Defaults to `true`
     */
    var visible: Boolean = true,

    /**
     * Specifies the icon [GalleroColor].
     */
    var color: GalleroColor = GalleroColor("#FFFFFF", false)
) : Parcelable {

    /**
     * Creates a new [IconStyle] instance from the given [iniSource]
     */
    constructor(
        iniSource: Map<String, Any?>
    ) : this(
        visible = if (iniSource.containsKey("visible")) iniSource["visible"] as Boolean else true,
        color = kotlin.run {if (iniSource.containsKey("color")) GalleroColor(iniSource["color"] as String, false) else GalleroColor("#FFFFFF", false)}
    )

    /**
     * Creates a new [IconStyle] instance from the given [json]
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    companion object {
        /**
         * Creates an [IconStyle] with default values.
         */
        @JvmStatic
        fun default(
        ) : IconStyle {
            return IconStyle(
                
            )
        }

        /**
         * The companion constant to the [Creator] of this [Parcelable] class
         */
        @JvmField // allows to use CREATOR as a Java static field
        val CREATOR: Parcelable.Creator<IconStyle> = Creator()
    }

    /**
     * Creates a deep copy of this instance
     *
     * @return the cloned object.
     */
    fun clone() : IconStyle {
        // The color is rebuilt from its value, so changing the copy's color never touches this
        // instance.
        return IconStyle(visible = visible,
            color = GalleroColor(this.color.value)
        )
    }

    /**
     * Serializes this IconStyle instance into a JSON
     *
     * @return the resulting JSON object
     */
    @Suppress("UNUSED_PARAMETER")
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) : JSONObject {
        return JSONObject().also{ json ->
        
            json.put("visible", visible)
        
            // The color is nested in its own JSON form. `config` is never read, so every
            // configuration gives the same output.
            json.put("color", color.toJson())
        
        }
    }

    override fun describeContents(): Int {
        // The parcel carries no file descriptors, so no content flags are set.
        return 0 // default impl.
    }

    /**
     * [hashCode] uses exactly these two fields, so instances that compare equal always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IconStyle) return false
        if (visible != other.visible) return false
        return color == other.color
    }

    /**
     * For visible=false the result starts at 1237 and then becomes 31 * 1237 + the color's hash.
     */
    override fun hashCode(): Int {
        var result = visible.hashCode()
        result = 31 * result + color.hashCode()
        return result
    }

    override fun toString(): String {
        return "IconStyle(" +
                "visible=$visible, " +
                "color=$color)"
    }

    /**
     * Only two values are written: visible as 1 or 0, then the color. [Creator.createFromParcel]
     * reads them back in that same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (visible) 1 else 0)
        color.writeToParcel(out, flags)
    }

    /**
     * [Parcelable.Creator] for the [IconStyle].
     */
    class Creator : Parcelable.Creator<IconStyle> {
        /**
         * The flag must be read before the color. Swapping these reads would mix the flag into the
         * color's data.
         */
        override fun createFromParcel(source: Parcel): IconStyle {
            return IconStyle(
                visible = source.readInt() != 0,
                color = GalleroColor.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<IconStyle?> {
            return arrayOfNulls(size)
        }
    }
}
