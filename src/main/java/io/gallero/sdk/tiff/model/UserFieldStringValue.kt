/*
 * Wraps a String as a user field value. toJson writes the "UserFieldStringValue" tag, which
 * UserFieldValue's factory matches to rebuild this subclass from a map.
 */
package io.gallero.sdk.tiff.model

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class UserFieldStringValue(
    var value: String,
) : UserFieldValue(), Parcelable {

    override val _type: String = "UserFieldStringValue"

    /**
     * Unlike the numeric variants, the entry must already be a String, so a number under "value"
     * throws ClassCastException.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("value") as String,
    )
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun clone(): UserFieldStringValue =
        UserFieldStringValue(
            this.value,
        )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("value", value)
    }
}
