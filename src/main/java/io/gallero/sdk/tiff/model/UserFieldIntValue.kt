/*
 * Wraps an Int as a user field value. toJson writes the "UserFieldIntValue" tag, which
 * UserFieldValue's factory matches to rebuild this subclass from a map.
 */
package io.gallero.sdk.tiff.model

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class UserFieldIntValue(
    var value: Int,
) : UserFieldValue(), Parcelable {

    override val _type: String = "UserFieldIntValue"

    /**
     * Any Number is narrowed with toInt, so a stored 2.7 reads back as 2.
     */
    constructor(source: Map<String, Any?>) : this(
        (source.getValue("value") as Number).toInt(),
    )
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun clone(): UserFieldIntValue =
        UserFieldIntValue(
            this.value,
        )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("value", value)
    }
}
