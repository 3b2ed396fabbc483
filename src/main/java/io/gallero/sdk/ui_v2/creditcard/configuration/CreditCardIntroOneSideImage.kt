/*
 * Describes the intro image variant that shows one side of the card. It has no fields, so toJson
 * writes only the _type tag and ignores config. The map and JSON constructors discard their input,
 * and clone and default_ each return a fresh instance.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import kotlinx.parcelize.Parcelize

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 * The credit card intro screen is rendered with default one side of the card image.
 */
@ApiModel
@Parcelize
class CreditCardIntroOneSideImage() : CreditCardScannerIntroImage(), Parcelable {

    override val _type: String = "CreditCardIntroOneSideImage"

    override fun clone() = CreditCardIntroOneSideImage()

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
        }
    }

    /**
     * No key of source is read, so every map, including an empty one, builds the same object.
     */
    internal constructor(source: Map<String, *>) : this()
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    companion object {
        @DefaultFactory
        @JvmStatic
        fun default_(): CreditCardIntroOneSideImage = CreditCardIntroOneSideImage()
    }
}
