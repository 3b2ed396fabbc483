package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Immutable
import annotations.ApiModel
import factory.DefaultFactory
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONException
import org.json.JSONObject

/**
 * A text with styling.
 */
@ApiModel
@Immutable
data class StyledText(
    /**
     * Whether the text should be visible or not
     * @default true
     */
    var visible: Boolean = true,
    /**
     * Text content
     * @default ""
     */
    var text: String = "",
    /**
     * Text color
     * @default "#FFFFFF"
     */
    var color: GalleroColor = GalleroColor("#FFFFFF", false),
    /**
     * Whether to display a shadow around the text.
     * @default false
     */
    var useShadow: Boolean = false,
) : Parcelable {

    /**
     * Creates the StyledText from a map of values.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        text = if (source.containsKey("text")) source["text"] as String else "",
        color = if (source.containsKey("color")) GalleroColor(source["color"] as String, false) else GalleroColor("#FFFFFF", false),
        useShadow = if (source.containsKey("useShadow")) source["useShadow"] as Boolean else false,
    )

    /**
     * Deserialize the json to StyledText object
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (visible) 1 else 0)
        out.writeString(text)
        // The nested color is written inline between the two flags. StyledTextCreator reads the
        // fields in exactly this order.
        color.writeToParcel(out, flags)
        out.writeInt(if (useShadow) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StyledText> = StyledTextCreator()

        /**
         * Returns the default configuration for the StyledText.
         */
        @DefaultFactory
        @JvmStatic 
        fun default() = StyledText()

    }

    /**
     * color is rebuilt from its value, so the copy shares neither the mutable GalleroColor nor its
     * cached color. The default escaping keeps the ARGB value unchanged.
     */
    fun clone(): StyledText {
        return StyledText(
            visible = visible,
            text = text,
            color = GalleroColor(color.value),
            useShadow = useShadow,
        )
    }

    /**
     * Converts the StyledText to json
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("visible", visible)
            put("text", text)
            // The color is written as RGBA, and the map constructor reads it with escaping off. So
            // "#80FF0000" goes out as "#FF000080" and comes back as "#80FF0000".
            put("color", color.toJson())
            put("useShadow", useShadow)
        }
    }

    class StyledTextCreator : Parcelable.Creator<StyledText> {
        override fun createFromParcel(parcel: Parcel): StyledText {
            return StyledText(
                visible = parcel.readInt() != 0,
                text = parcel.readString()!!,
                color = GalleroColor.CREATOR.createFromParcel(parcel),
                useShadow = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<StyledText?> {
            return arrayOfNulls(size)
        }
    }

}
