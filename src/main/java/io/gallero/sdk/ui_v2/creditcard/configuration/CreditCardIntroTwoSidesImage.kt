/*
 * Describes the intro image variant that shows both sides of the card. The JSON form holds only
 * the _type tag, with config left unused. Both deserializing constructors fall through to the
 * empty primary constructor, whatever the input holds.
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
 * The credit card intro screen is rendered with default two sides of the card image.
 */
@ApiModel
@Parcelize
class CreditCardIntroTwoSidesImage() : CreditCardScannerIntroImage(), Parcelable {

    override val _type: String = "CreditCardIntroTwoSidesImage"

    override fun clone() = CreditCardIntroTwoSidesImage()

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
        }
    }

    /**
     * The map is accepted only to match the other variants' constructors. Its entries are never
     * looked at.
     */
    internal constructor(source: Map<String, *>) : this()
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    companion object {
        @DefaultFactory
        @JvmStatic
        fun default_(): CreditCardIntroTwoSidesImage = CreditCardIntroTwoSidesImage()
    }
}
