/*
 * Models one tagged, named user field with a typed value. The map and JSON constructors read the
 * same keys that toJson writes, and clone copies the value through the value's own clone.
 */
package io.gallero.sdk.tiff.model

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class UserField(
    var tag: Int,
    var name: String,
    var value: UserFieldValue,
) : Parcelable {

    /**
     * A missing key throws NoSuchElementException, and the nested value map must carry "_type" so
     * UserFieldValue can pick a subclass.
     */
    constructor(source: Map<String, Any?>) : this(
        (source.getValue("tag") as Number).toInt(),
        source.getValue("name") as String,
        UserFieldValue(source.getValue("value") as Map<String, Any?>),
    )
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun clone(): UserField =
        UserField(
            this.tag,
            this.name,
            this.value.clone(),
        )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("tag", tag)
        put("name", name)
        put("value", value.toJson(config))
    }
}
