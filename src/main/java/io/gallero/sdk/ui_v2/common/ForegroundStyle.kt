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
 * The configuration parameters for a foreground.
 */
@ApiModel
@Stable
data class ForegroundStyle(
    /**
     * Controls, if the foreground icon is visible or not.
     */
    var iconVisible: Boolean = true,

    /**
     * Specifies the foreground [GalleroColor].
     */
    var color: GalleroColor = GalleroColor("#FFFFFF", false),

    /**
     * Specifies whether the foreground has a shadow.
     */
    var useShadow: Boolean = false
) : Parcelable {

    /**
     * Creates a new [ForegroundStyle] instance from the given [iniSource]
     */
    constructor(
        iniSource: Map<String, Any?>
    ) : this(
        iconVisible = if (iniSource.containsKey("iconVisible")) iniSource["iconVisible"] as Boolean else true,
        color = kotlin.run {if (iniSource.containsKey("color")) GalleroColor(iniSource["color"] as String, false) else GalleroColor("#FFFFFF", false)},
        useShadow = if (iniSource.containsKey("useShadow")) iniSource["useShadow"] as Boolean else false
    )

    /**
     * Creates a new [ForegroundStyle] instance from the given [json]
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    companion object {
        /**
         * Creates a [ForegroundStyle] with default values.
         */
        @JvmStatic
        fun default(
        ) : ForegroundStyle {
            return ForegroundStyle(
                
            )
        }

        /**
         * The companion constant to the [Creator] of this [Parcelable] class
         */
        @JvmField // allows to use CREATOR as a Java static field
        val CREATOR: Parcelable.Creator<ForegroundStyle> = Creator()
    }

    /**
     * Creates a deep copy of this instance
     *
     * @return the cloned object.
     */
    fun clone() : ForegroundStyle {
        // The color is rebuilt from its value, so the copy gets its own [GalleroColor] instead of
        // sharing this instance's.
        return ForegroundStyle(iconVisible = iconVisible,
            color = GalleroColor(this.color.value),
            useShadow = useShadow
        )
    }

    /**
     * Serializes this ForegroundStyle instance into a JSON
     *
     * @return the resulting JSON object
     */
    @Suppress("UNUSED_PARAMETER")
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) : JSONObject {
        return JSONObject().also{ json ->
        
            json.put("iconVisible", iconVisible)
        
            // The color is nested in its own JSON form rather than stored as a plain string. The
            // `config` argument is never read.
            json.put("color", color.toJson())
        
            json.put("useShadow", useShadow)
        
        }
    }

    override fun describeContents(): Int {
        return 0 // default impl.
    }

    /**
     * This compares the same three fields that [hashCode] combines, so equal instances always hash
     * alike. Add any new field to both methods.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ForegroundStyle) return false
        if (iconVisible != other.iconVisible) return false
        if (color != other.color) return false
        return useShadow == other.useShadow
    }

    /**
     * Each field's hash is folded in with multiplier 31. Boolean hashes are 1231 for true and 1237
     * for false, so iconVisible=true starts the result at 1231.
     */
    override fun hashCode(): Int {
        var result = iconVisible.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + useShadow.hashCode()
        return result
    }

    override fun toString(): String {
        return "ForegroundStyle(" +
                "iconVisible=$iconVisible, " +
                "color=$color, " +
                "useShadow=$useShadow)"
    }

    /**
     * Fields must be written in the same order [Creator.createFromParcel] reads them: the
     * iconVisible flag, then the color, then the useShadow flag. Booleans are written as the ints
     * 1 or 0 and are read back with `!= 0`.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (iconVisible) 1 else 0)
        color.writeToParcel(out, flags)
        out.writeInt(if (useShadow) 1 else 0)
    }

    /**
     * [Parcelable.Creator] for the [ForegroundStyle].
     */
    class Creator : Parcelable.Creator<ForegroundStyle> {
        /**
         * If this order and [writeToParcel] ever differ, the color's parcel data is read into the
         * wrong fields.
         */
        override fun createFromParcel(source: Parcel): ForegroundStyle {
            return ForegroundStyle(
                iconVisible = source.readInt() != 0,
                color = GalleroColor.CREATOR.createFromParcel(source),
                useShadow = source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ForegroundStyle?> {
            return arrayOfNulls(size)
        }
    }
}
