package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject
import androidx.annotation.NonNull
import factory.DefaultFactory

/**
 * Distinct subtype of [PreviewButton] disambiguated by [String] identifier at runtime. Shows a textual label on the preview button.
 */
@Stable
@ApiModel
data class TextButtonMode(
    /**
     * Accessibility description of the Text Button.
     */
    @NonNull var accessibilityDescription: String = "?accessibilityDescriptionCameraPreviewButton",
    /**
     * Style of the button text.
     */
    @NonNull var style: StyledText = StyledText(text = "?cameraPreviewButtonTitle", color = GalleroColor("?sbColorOnPrimary", false))
    ) : PreviewButton(), Parcelable {

    @NonNull
    override val _type = "TextButtonMode"

    /**
     * Convert this [TextButtonMode] to an equivalent [JSONObject] representation.
     *
     * @return Equivalent [JSONObject] representing this [TextButtonMode] instance.
     */
    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val jsonObject = JSONObject()
        // This writes the string identifier that marks this subtype of PreviewButton.
        jsonObject.put("_type", _type)
        jsonObject.put("accessibilityDescription", accessibilityDescription)
        jsonObject.put("style", style.toJson(config))
        return jsonObject
    }

    @NonNull
    override fun clone(): TextButtonMode {
        // Style is cloned so the copy does not share that object with this instance.
        return TextButtonMode(
            this.accessibilityDescription,
            this.style.clone()
        )
    }

    /**
     * Missing keys fall back to the same defaults as the primary constructor. A key that is
     * present with a null or non-matching value fails the cast and throws.
     */
    internal constructor(@NonNull jsonMap: Map<String, Any?>) : this(
        if (jsonMap.containsKey("accessibilityDescription")) {
            jsonMap["accessibilityDescription"] as String
        } else {
            "?accessibilityDescriptionCameraPreviewButton"
        },
        if (jsonMap.containsKey("style")) {
            StyledText(jsonMap["style"] as Map<String, Any?>)
        } else {
            StyledText(text = "?cameraPreviewButtonTitle", color = GalleroColor("?sbColorOnPrimary", false))
        }
    )

    /**
     * Initialize an instance of this [TextButtonMode] with [JSONObject] in key/value format.
     *
     * @param jsonObject whose key/value set depicts this [TextButtonMode] instance.
     */
    @Throws(JSONException::class)
    internal constructor(@NonNull jsonObject: JSONObject) : this(
        JsonMapConverter.toMap(jsonObject)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match createFromParcel, because a parcel is read back strictly in
        // sequence.
        dest.writeString(accessibilityDescription)
        dest.writeParcelable(style, flags)
    }

    class Creator : Parcelable.Creator<TextButtonMode> {
        @NonNull
        override fun createFromParcel(parcel: Parcel): TextButtonMode {
            // Fields are read in the same order writeToParcel writes them, string first and then
            // style. The !! asserts throw if the parcel holds null for either field.
            return TextButtonMode(
                parcel.readString()!!,
                parcel.readParcelable<StyledText>(TextButtonMode::class.java.classLoader)!!
            )
        }

        @NonNull
        override fun newArray(size: Int): Array<TextButtonMode?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Create and return a new [TextButtonMode] with default values.
         */
        @DefaultFactory
        @JvmStatic
        @NonNull
        fun default(): TextButtonMode = TextButtonMode()

        @JvmField
        val CREATOR: Parcelable.Creator<TextButtonMode> = Creator()
    }
}
