/*
 * Describes the intro variant that draws no image at all. It carries no state, so the JSON object
 * it builds contains just the _type tag. Input passed to the map or JSON constructor is ignored.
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
 * The credit card intro screen is rendered without any image.
 */
@ApiModel
@Parcelize
class CreditCardNoImage() : CreditCardScannerIntroImage(), Parcelable {

    override val _type: String = "CreditCardNoImage"

    override fun clone() = CreditCardNoImage()

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
        }
    }

    /**
     * The contents of source are dropped, so an empty or unrelated map still succeeds.
     */
    internal constructor(source: Map<String, *>) : this()
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    companion object {
        @DefaultFactory
        @JvmStatic
        fun default_(): CreditCardNoImage = CreditCardNoImage()
    }
}
