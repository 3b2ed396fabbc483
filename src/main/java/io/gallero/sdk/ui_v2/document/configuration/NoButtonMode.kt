/*
 * Preview-button variant holding only a visibility flag that defaults to hidden, with map, JSON
 * and copy conversions.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import json.JsonMapConverter
import org.json.JSONObject

@Parcelize
data class NoButtonMode(val visible: Boolean = false) : Parcelable, PreviewButton() {

    override val _type = "NoButtonMode"

    /**
     * A missing visible key gives false, and a present value that is not a Boolean, null included,
     * throws on the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("visible")) source["visible"] as Boolean else false
    ) 

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json)) 

    /**
     * The data-class copy keeps the flag.
     */
    override fun clone() = copy()

    /**
     * For the default this yields _type NoButtonMode with visible false.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val map = mutableMapOf<String, Any>()
        map["_type"] = _type
        map["visible"] = visible

        return JSONObject(map)
    }

    companion object {
        @JvmStatic
        fun default(): NoButtonMode = NoButtonMode()
    }
}
