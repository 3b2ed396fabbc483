/*
 * Describes the alphabetic-field intro image as a TextPatternScannerIntroImage that declares no
 * fields besides its _type tag, so each conversion only has to keep the type. toJson writes that
 * tag alone. The JSONObject constructor feeds the map constructor, which ignores its input and
 * calls the no-argument constructor. writeToParcel writes one int that CREATOR.createFromParcel
 * reads and discards before building a new instance.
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
 * Intro with Alphabetic Field image
 */
@ApiModel
public class TextPatternIntroAlphabeticField : TextPatternScannerIntroImage, Parcelable {
    public constructor() : super()

    override val _type: String = "TextPatternIntroAlphabeticField"

    /**
     * Any JSONObject yields the same instance, whatever keys it has, because the converted map is
     * never read.
     */
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        
        put("_type", "TextPatternIntroAlphabeticField")
        
    }

    override fun clone(): TextPatternIntroAlphabeticField = TextPatternIntroAlphabeticField()

    constructor(source: Map<String, Any?>) : this()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // createFromParcel reads exactly one int back, which keeps later parcel reads aligned.
        out.writeInt(1)
    }

    public companion object {
        @JvmField
        @Suppress("unused")
        public val CREATOR: android.os.Parcelable.Creator<TextPatternIntroAlphabeticField> = object : android.os.Parcelable.Creator<TextPatternIntroAlphabeticField> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroAlphabeticField {

                parcel.readInt()

                return TextPatternIntroAlphabeticField()
            }

            override fun newArray(size: Int): Array<TextPatternIntroAlphabeticField?> {
                @Suppress("UNCHECKED_CAST")
                return kotlin.arrayOfNulls<TextPatternIntroAlphabeticField>(size) as Array<TextPatternIntroAlphabeticField?>
            }
        }
        @DefaultFactory
        @JvmStatic
        @Suppress("ConstPropertyName")
        public fun default(): TextPatternIntroAlphabeticField = TextPatternIntroAlphabeticField()
    }
}
