/*
 * Describes the meter-device intro image, a TextPatternScannerIntroImage subtype set apart only by
 * its _type value. Serialising writes just that tag to JSON, or one int to a Parcel. Every way
 * back, from a JSONObject, a map or a Parcel, returns a fresh instance built by the no-argument
 * constructor, so round trips carry no other data.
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
 * Intro with Meter Device image
 */
@ApiModel
public class TextPatternIntroMeterDevice : TextPatternScannerIntroImage, Parcelable {
    public constructor() : super()

    override val _type: String = "TextPatternIntroMeterDevice"

    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * The config argument is unused, because there is nothing else to include or omit.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        
        put("_type", "TextPatternIntroMeterDevice")
        
    }

    override fun clone(): TextPatternIntroMeterDevice = TextPatternIntroMeterDevice()

    constructor(source: Map<String, Any?>) : this()

    override fun describeContents(): Int = 0

    /**
     * Writes 1 so the parcel holds one int for createFromParcel to consume; its value is never
     * checked.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    public companion object {
        @JvmField
        @Suppress("unused")
        public val CREATOR: android.os.Parcelable.Creator<TextPatternIntroMeterDevice> = object : android.os.Parcelable.Creator<TextPatternIntroMeterDevice> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroMeterDevice {

                parcel.readInt()

                return TextPatternIntroMeterDevice()
            }

            override fun newArray(size: Int): Array<TextPatternIntroMeterDevice?> {
                @Suppress("UNCHECKED_CAST")
                return kotlin.arrayOfNulls<TextPatternIntroMeterDevice>(size) as Array<TextPatternIntroMeterDevice?>
            }
        }
        @DefaultFactory
        @JvmStatic
        @Suppress("ConstPropertyName")
        public fun default(): TextPatternIntroMeterDevice = TextPatternIntroMeterDevice()
    }
}
