package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import kotlinx.parcelize.Parcelize

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

/**
 * The credit card intro screen is rendered with a custom image.
 */
@ApiModel
@Parcelize
data class CreditCardIntroCustomImage(
    /**
     * The Uri string to load the image from.
     */
    var uri: String,
) : CreditCardScannerIntroImage(), Parcelable {

    override val _type: String = "CreditCardIntroCustomImage"

    override fun clone() = CreditCardIntroCustomImage(uri)

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            // "_type" names the concrete subclass, so the JSON alone tells which intro image to
            // rebuild.
            put("_type", _type)
            put("uri", uri)
        }
    }

    /**
     * Throws if "uri" is absent or its value is not a string; no default is applied.
     */
    internal constructor(source: Map<String, *>) : this(uri = source.getValue("uri") as String)
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))
}
