/*
 * Describes an image's height, width and maximum row byte count, and converts it to and from JSON,
 * a key-value map and a Parcel. Unlike the option classes, all three values are required, with no
 * defaults and no default factory.
 */
package io.gallero.sdk.core

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonObjectFactory

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

@ApiModel
public data class ImageInfo(
    /**
     * Number of pixels in each column.
     */
    public var height: Int,

    /**
     * Number of pixels in each row.
     */
    public var width: Int,

    /**
     * The maximum number of bytes a row can have.
     */
    public var maxByteSize: Int
) : Parcelable {
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * getValue throws NoSuchElementException when a key is missing, and a non-numeric value fails
     * the cast; toInt truncates a fractional number, so 12.7 becomes 12.
     */
    public constructor(source: Map<String, Any?>) : this(
        height = (source.getValue("height") as Number).toInt(),
        width = (source.getValue("width") as Number).toInt(),
        maxByteSize = (source.getValue("maxByteSize") as Number).toInt()
    )

    public fun clone(): ImageInfo {
        return ImageInfo(
            height = height,
            width = width,
            maxByteSize = maxByteSize
        )
    }

    /**
     * Serialize the class instance to a JSON object
     * @return A JSON object representing the class instance
     */
    public fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Writes the same keys that the map constructor reads, so the result can be passed back
        // through the JSON constructor.
        return JsonObjectFactory.create(configuration, "config")
            .put("height", height)
            .put("width", width)
            .put("maxByteSize", maxByteSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The Parcel holds three ints with no keys, and createFromParcel reads them back in this
        // exact order, so swapping two writes would swap the fields.
        out.writeInt(height)
        out.writeInt(width)
        out.writeInt(maxByteSize)
    }

    internal companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageInfo> = object : Parcelable.Creator<ImageInfo> {
            override fun createFromParcel(parcel: Parcel): ImageInfo {
                return ImageInfo(
                    height = parcel.readInt(),
                    width = parcel.readInt(),
                    maxByteSize = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ImageInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
