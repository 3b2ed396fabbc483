/*
 * Holds a string of allowed characters and moves it between a map or JSON object and a Parcel.
 * toJson stores the string under "allowedCharacters" beside "_type", the key the map constructor
 * reads, so JSON output round-trips. The Parcel carries only the string, which the Creator reads
 * back in the same order.
 */
package io.gallero.sdk.textpattern

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Default content validator, allows recognized characters, included in its allowed characters list
 */
data class DefaultContentValidator
/**
 * Initialize default content validator with the allowed characters list
 * @param allowedCharacters - set of characters allowed
 */
(
    /**
     * Allowed characters string
     */
    var allowedCharacters: String = ""
) : ContentValidator(), Parcelable {

    // A missing key gives an empty string, while a present key holding null or a non-String value
    // makes the cast throw.
    constructor(source: Map<String, Any?>) : this(allowedCharacters = if (source.containsKey("allowedCharacters")) source["allowedCharacters"] as String else "")

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(source = json.toMap())

    override val _type = "DefaultContentValidator"

    override fun clone(): DefaultContentValidator {
        return DefaultContentValidator(allowedCharacters)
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
    }

    class Creator : Parcelable.Creator<DefaultContentValidator> {
        override fun createFromParcel(source: Parcel): DefaultContentValidator {
            // The !! throws on a null string, but writeToParcel always writes the non-null field,
            // so its own parcels read back.
            return DefaultContentValidator(source.readString()!!)
        }

        override fun newArray(size: Int): Array<out DefaultContentValidator?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DefaultContentValidator> = Creator()

        /**
         * Creates a default DefaultContentValidator
         */
        @JvmStatic
        fun default() = DefaultContentValidator(allowedCharacters = "")
    }
}
