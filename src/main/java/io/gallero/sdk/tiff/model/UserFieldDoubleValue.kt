/*
 * Wraps a Double as a user field value. toJson writes the "UserFieldDoubleValue" tag, which
 * UserFieldValue's factory matches to rebuild this subclass from a map.
 */
package io.gallero.sdk.tiff.model

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class UserFieldDoubleValue(
    var value: Double,
) : UserFieldValue(), Parcelable {

    override val _type: String = "UserFieldDoubleValue"

    /**
     * Any Number is accepted and widened, so a stored integer 2 reads back as 2.0.
     */
    constructor(source: Map<String, Any?>) : this(
        (source.getValue("value") as Number).toDouble(),
    )
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun clone(): UserFieldDoubleValue =
        UserFieldDoubleValue(
            this.value,
        )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("value", value)
    }
}
