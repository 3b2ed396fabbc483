/*
 * Holds the quality and output format used when encoding an image, and moves them between JSON, a
 * key-value map and a Parcel. The JSON constructor turns the object into a map and hands it to the
 * map constructor, which falls back to the defaults for absent keys. toJson writes the same two
 * keys back, so its output can be read in again.
 */
package io.gallero.sdk.core

import android.os.Parcel
import android.os.Parcelable

import factory.DefaultFactory

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonObjectFactory

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

@ApiModel
public data class EncodeImageOptions(
    /**
     *  The compression quality value. The default value is `-1`.
     */
    public var quality: Int = -1,

    /**
     *  Output encoding format.
     */
    public var format: EncodingFormat = EncodingFormat.JPEG
) : Parcelable {
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * A key that is absent takes its default, but a key that is present with a null value fails
     * the cast and throws.
     */
    public constructor(source: Map<String, Any?>) : this(
        quality = if (source.containsKey("quality")) {
            (source["quality"] as Number).toInt()
        } else {
            -1
        },
        format = if (source.containsKey("format")) {
            // fromJson calls valueOf, so the text must match an enum name exactly, such as "PNG";
            // anything else throws IllegalArgumentException.
            EncodingFormat.fromJson(source["format"] as String)
        } else {
            EncodingFormat.JPEG
        }
    )

    public fun clone(): EncodeImageOptions {
        return EncodeImageOptions(
            quality = quality,
            format = format
        )
    }

    /**
     * Serialize the class instance to a JSON object
     * @return A JSON object representing the class instance
     */
    public fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JsonObjectFactory.create(configuration, "config")
            .put("quality", quality)
            .put("format", format.toJson())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // createFromParcel reads the int first and then the string, so these two writes must keep
        // this order.
        out.writeInt(quality)
        out.writeString(format.name)
    }

    public companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EncodeImageOptions> = object : Parcelable.Creator<EncodeImageOptions> {
            override fun createFromParcel(parcel: Parcel): EncodeImageOptions {
                return EncodeImageOptions(
                    quality = parcel.readInt(),
                    format = EncodingFormat.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<EncodeImageOptions?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        @DefaultFactory
        fun default(): EncodeImageOptions {
            return EncodeImageOptions()
        }
    }
}
