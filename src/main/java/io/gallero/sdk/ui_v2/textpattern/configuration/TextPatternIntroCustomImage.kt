/*
 * Describes a custom intro image that holds one uri string and carries that value through JSON,
 * map and Parcel conversions. toJson writes the _type tag and uri. The JSONObject constructor
 * converts its input to a map and reads uri from it. writeToParcel and createFromParcel move the
 * single string in matching order. As a data class, its equality and copy depend on uri alone.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Intro with custom image
 */
@ApiModel
public data class TextPatternIntroCustomImage(

    /**
     * Image URI/URL
     */
    var uri: String

) : TextPatternScannerIntroImage(), Parcelable {
    override val _type: String = "TextPatternIntroCustomImage"

    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        
        put("_type", "TextPatternIntroCustomImage")
        
        put("uri", uri)
                
    }

    override fun clone(): TextPatternIntroCustomImage = TextPatternIntroCustomImage(
        uri = this.uri
    )

    /**
     * getValue throws when the uri key is missing, and the cast throws on null or on a non-string
     * value such as 5.
     */
    constructor(source: Map<String, Any?>) : this(
        uri = source.getValue("uri") as String
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uri)
    }

    public companion object {
        @JvmField
        @Suppress("unused")
        public val CREATOR: android.os.Parcelable.Creator<TextPatternIntroCustomImage> = object : android.os.Parcelable.Creator<TextPatternIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroCustomImage {

                // The !! throws only if a null string sits at this position.
                val uri = parcel.readString()!!

                return TextPatternIntroCustomImage(
                    uri = uri
                )
            }

            override fun newArray(size: Int): Array<TextPatternIntroCustomImage?> {
                @Suppress("UNCHECKED_CAST")
                return kotlin.arrayOfNulls<TextPatternIntroCustomImage>(size) as Array<TextPatternIntroCustomImage?>
            }
        }
    }
}
