/*
 * Intro-image variant meaning no image, holding no fields; its JSON output is only the type tag,
 * and its deserialising constructors ignore all input.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import json.JsonMapConverter
import org.json.JSONObject

@Parcelize
class NoIntroImage() : IntroImage(), Parcelable {
    override val _type = "NoIntroImage"

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val result = JSONObject()
        result.put("_type", _type)
        return result
    }

    /**
     * With no state to carry over, a new instance is a full clone.
     */
    override fun clone(): NoIntroImage {
        return NoIntroImage()
    }

    /**
     * The source map is never read.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this()

    /**
     * Converts to a map only to reach the map constructor.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    companion object {
        @JvmStatic
        fun default() = NoIntroImage()
    }
}
