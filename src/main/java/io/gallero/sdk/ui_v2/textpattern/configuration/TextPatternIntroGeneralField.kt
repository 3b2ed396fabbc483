/*
 * Describes the general-field intro image, which declares no fields of its own beyond _type, so
 * JSON and Parcel conversions only preserve the type. toJson emits the tag alone. Both the
 * JSONObject and map constructors discard their input and end in the no-argument constructor. The
 * Parcel path writes one int, 1, which createFromParcel consumes without checking.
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
 * Intro with General field image
 */
@ApiModel
public class TextPatternIntroGeneralField : TextPatternScannerIntroImage, Parcelable {
    public constructor() : super()

    override val _type: String = "TextPatternIntroGeneralField"

    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        
        put("_type", "TextPatternIntroGeneralField")
        
    }

    /**
     * A fresh instance serves as the copy, since there is no declared state to carry over.
     */
    override fun clone(): TextPatternIntroGeneralField = TextPatternIntroGeneralField()

    constructor(source: Map<String, Any?>) : this()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    public companion object {
        @JvmField
        @Suppress("unused")
        public val CREATOR: android.os.Parcelable.Creator<TextPatternIntroGeneralField> = object : android.os.Parcelable.Creator<TextPatternIntroGeneralField> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroGeneralField {

                // This read must stay paired with the single writeInt, or data written after this
                // object would be read at the wrong offset.
                parcel.readInt()

                return TextPatternIntroGeneralField()
            }

            override fun newArray(size: Int): Array<TextPatternIntroGeneralField?> {
                @Suppress("UNCHECKED_CAST")
                return kotlin.arrayOfNulls<TextPatternIntroGeneralField>(size) as Array<TextPatternIntroGeneralField?>
            }
        }
        @DefaultFactory
        @JvmStatic
        @Suppress("ConstPropertyName")
        public fun default(): TextPatternIntroGeneralField = TextPatternIntroGeneralField()
    }
}
