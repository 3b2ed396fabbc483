/*
 * ButtonConfiguration holds a button's visibility, text, accessibility text, background style and
 * foreground style, and carries them between a Kotlin object, a string-keyed map or JSONObject,
 * JSON output and an Android Parcel. The map constructor falls back to the primary constructor's
 * defaults for absent keys, and the JSONObject constructor converts to a map first. writeToParcel
 * and ParcelCreator must handle the fields in the same order.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONException
import org.json.JSONObject

/**
 * This configurator contains parameters that describe
 * the visual appearance and behavior of a button.
 */
@Stable
@ApiModel
data class ButtonConfiguration(
    /** Button visibility. The default value: `true`. */
    var visible: Boolean = true,
    /** Button text */
    var text: String = "",
    /** The accessibility text description of the button. */
    var accessibilityDescription: String = "",
    /** Defines background parameters of a button. */
    var background: BackgroundStyle = BackgroundStyle(),
    /** Defines foreground parameters of a button. */
    var foreground: ForegroundStyle = ForegroundStyle()
) : Parcelable {

    public companion object {

        /**
         * Creates and returns default button configuration.
         *
         * The default configuration has the following parameters:
         * `visible = true`,
         * `text = ""`,
         * `accessibilityDescription = ""`.
         * `background = BackgroundStyle()`.
         * `foreground = ForegroundStyle()`.
         */
        @JvmStatic
        fun default(): ButtonConfiguration = ButtonConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<ButtonConfiguration> = ParcelCreator()
    }

    /**
     * Only a missing key falls back to its default; a key that is present but holds null or
     * another type fails at the cast.
     */
    public constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        text = if (source.containsKey("text")) source["text"] as String else "",
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
        background = if (source.containsKey("background")) BackgroundStyle(
            source["background"] as Map<String, Any?>
        ) else BackgroundStyle(),
        foreground = if (source.containsKey("foreground")) ForegroundStyle(
            source["foreground"] as Map<String, Any?>
        ) else ForegroundStyle()
    )

    @Throws(JSONException::class)
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * The strings and the Boolean are immutable, so they are shared, while the nested styles get
     * their own clone calls instead of sharing the same instances.
     */
    fun clone(): ButtonConfiguration =
        ButtonConfiguration(
            visible = this@ButtonConfiguration.visible,
            text = this@ButtonConfiguration.text,
            accessibilityDescription = this@ButtonConfiguration.accessibilityDescription,
            background = this@ButtonConfiguration.background.clone(),
            foreground = this@ButtonConfiguration.foreground.clone()
        )

    /**
     * Keys match those read by the map constructor, so the output can be passed back through the
     * JSONObject constructor; config is handed on to the nested styles.
     */
    @Throws(JSONException::class)
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("visible", this.visible)
        json.put("text", this.text)
        json.put("accessibilityDescription", this.accessibilityDescription)
        json.put("background", this.background.toJson(config))
        json.put("foreground", this.foreground.toJson(config))
        return json
    }

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    public override fun describeContents(): Int = 0

    /**
     * The order written here is the order createFromParcel reads, so changing one requires
     * changing the other.
     */
    public override fun writeToParcel(out: Parcel, flags: Int) {
        // A Boolean is stored as an int; on reading, any nonzero value counts as true.
        out.writeInt(if (visible) 1 else 0)
        out.writeString(text)
        out.writeString(accessibilityDescription)
        background.writeToParcel(out, flags)
        foreground.writeToParcel(out, flags)
    }

    public class ParcelCreator : Parcelable.Creator<ButtonConfiguration> {
        /**
         * The !! relies on writeToParcel having written non-null strings at these positions.
         */
        public override fun createFromParcel(parcel: Parcel): ButtonConfiguration = ButtonConfiguration(
            visible = parcel.readInt() != 0,
            text = parcel.readString()!!,
            accessibilityDescription = parcel.readString()!!,
            background = BackgroundStyle.CREATOR.createFromParcel(parcel),
            foreground = ForegroundStyle.CREATOR.createFromParcel(parcel)
        )

        public override fun newArray(size: Int): Array<ButtonConfiguration?> = arrayOfNulls(size)
    }
}
