/*
 * Describes the shipping-container intro image, a TextPatternScannerIntroImage subtype whose only
 * data is its _type tag. Every constructor other than the no-argument one discards its argument,
 * and toJson writes the tag alone. Parceling is symmetric: writeToParcel emits one int, and
 * createFromParcel reads one int, ignores it and returns a new instance.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Intro with Shipping Container image
 */
@ApiModel
public class TextPatternIntroShippingContainer : TextPatternScannerIntroImage, Parcelable {
    public constructor() : super()

    override val _type: String = "TextPatternIntroShippingContainer"

    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        
        put("_type", "TextPatternIntroShippingContainer")
        
    }

    /**
     * Cloning builds a new object rather than copying fields, which is equivalent because no field
     * beyond _type is declared.
     */
    override fun clone(): TextPatternIntroShippingContainer = TextPatternIntroShippingContainer()

    constructor(source: Map<String, Any?>) : this()

    override fun describeContents(): Int = 0

    /**
     * Neither flags nor the instance's own state affects what is written; the output is always the
     * int 1.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    public companion object {
        @JvmField
        @Suppress("unused")
        public val CREATOR: android.os.Parcelable.Creator<TextPatternIntroShippingContainer> = object : android.os.Parcelable.Creator<TextPatternIntroShippingContainer> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroShippingContainer {

                parcel.readInt()

                return TextPatternIntroShippingContainer()
            }

            override fun newArray(size: Int): Array<TextPatternIntroShippingContainer?> {
                @Suppress("UNCHECKED_CAST")
                return kotlin.arrayOfNulls<TextPatternIntroShippingContainer>(size) as Array<TextPatternIntroShippingContainer?>
            }
        }
        @DefaultFactory
        @JvmStatic
        @Suppress("ConstPropertyName")
        public fun default(): TextPatternIntroShippingContainer = TextPatternIntroShippingContainer()
    }
}
