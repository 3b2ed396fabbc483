/*
 * Describes the intro variant that shows no image and carries no fields except its _type tag.
 * toJson emits only that tag. The JSONObject constructor routes through the map constructor, which
 * ignores every key. The Parcel path writes a single int that the CREATOR reads back and drops
 * before returning a new instance.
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
 * Intro with no image
 */
@ApiModel
public class TextPatternIntroNoImage : TextPatternScannerIntroImage, Parcelable {
    public constructor() : super()

    override val _type: String = "TextPatternIntroNoImage"

    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        
        put("_type", "TextPatternIntroNoImage")
        
    }

    override fun clone(): TextPatternIntroNoImage = TextPatternIntroNoImage()

    /**
     * Ignores source entirely, so an empty map and one with stray keys give the same result.
     */
    constructor(source: Map<String, Any?>) : this()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    public companion object {
        @JvmField
        @Suppress("unused")
        public val CREATOR: android.os.Parcelable.Creator<TextPatternIntroNoImage> = object : android.os.Parcelable.Creator<TextPatternIntroNoImage> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroNoImage {

                parcel.readInt()

                return TextPatternIntroNoImage()
            }

            override fun newArray(size: Int): Array<TextPatternIntroNoImage?> {
                // The cast is unchecked, but it matches the declared return type of arrayOfNulls.
                @Suppress("UNCHECKED_CAST")
                return kotlin.arrayOfNulls<TextPatternIntroNoImage>(size) as Array<TextPatternIntroNoImage?>
            }
        }
        /**
         * Returns the same result as calling the no-argument constructor directly.
         */
        @DefaultFactory
        @JvmStatic
        @Suppress("ConstPropertyName")
        public fun default(): TextPatternIntroNoImage = TextPatternIntroNoImage()
    }
}
