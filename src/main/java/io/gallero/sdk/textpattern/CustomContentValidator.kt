package io.gallero.sdk.textpattern

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Custom content validator implementation. Allows defining your own validation logic.
 */
data class CustomContentValidator
/**
 * Initialize custom content validator with the allowed characters list and validation callback
 * @param allowedCharacters - set of characters allowed
 * @param callback - validation callback
 */
(
    /**
     * Allowed characters string
     */
    var allowedCharacters: String = "",

    /**
     * Content validator that determines if the extraction result is valid or not
     */
    var callback: ContentValidationCallback? = null,
) : ContentValidator(), Parcelable {

    // The callback is never restored from a map or JSON, since toJson does not write it. A missing
    // key gives ""; a present key whose value is not a String throws.
    constructor(source: Map<String, Any?>) : this(allowedCharacters = if (source.containsKey("allowedCharacters")) source["allowedCharacters"] as String else "", callback = null)

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(source = json.toMap())

    override val _type = "CustomContentValidator"

    override fun clone(): CustomContentValidator {
        // The new instance shares the same callback object.
        return CustomContentValidator(allowedCharacters, callback)
    }

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
            put("allowedCharacters", allowedCharacters)
        }
    }

    /** @suppress */
    override fun describeContents(): Int {
        return 0
    }

    /** @suppress */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(allowedCharacters)
        // Creator reads back in this order: the string first, then the serialisable callback.
        dest.writeSerializable(callback)
    }

    class Creator : Parcelable.Creator<CustomContentValidator> {
        override fun createFromParcel(source: Parcel): CustomContentValidator {
            // Must mirror writeToParcel's order; readString()!! throws if the string slot reads
            // null.
            return CustomContentValidator(source.readString()!!, source.readSerializable() as ContentValidationCallback?)
        }

        override fun newArray(size: Int): Array<out CustomContentValidator?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomContentValidator> = Creator()

        /**
         * Creates a default CustomContentValidator
         */
        @JvmStatic
        fun default() = CustomContentValidator(allowedCharacters = "", callback = null)
    }
}
