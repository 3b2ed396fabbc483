/*
 * Describes an intro image given by a uri string: JSON input becomes a map that the map
 * constructor reads, and toJson writes the "_type" tag together with the uri.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
@Stable
data class CustomImage(
    var uri: String
) : IntroImage(), Parcelable {

    @IgnoredOnParcel
    override val _type: String = "CustomImage"

    /**
     * getValue throws when "uri" is absent, and the cast fails when its value is not a String.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("uri") as String,
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", "CustomImage")
        put("uri", this@CustomImage.uri)
    }

    override fun clone(): CustomImage = copy()
}
