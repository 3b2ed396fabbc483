package io.gallero.sdk.core

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import factory.DefaultFactory

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonObjectFactory

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

/**
 * Options, which can be used to modify the loading behavior of image buffers.
 */
@ApiModel
public data class BufferImageLoadOptions(
    /**
     * Region of interest of the image to decode.
     *
     * When given, only the given region of the image will be decoded. When not present,
     * the entire image will be decoded.
     */
    public var roi: Rect = Rect(),

    /**
     * Image decoding mode.
     *
     * Permitted values are **eager** and **lazy** mode, with the default mode
     * being set to **eager**.
     */
    public var loadMode: BufferLoadMode = BufferLoadMode.EAGER
) : Parcelable {
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Keys that are absent fall back to the defaults. A key that is present but null, or of the
     * wrong type, throws on the cast.
     */
    public constructor(source: Map<String, Any?>) : this(
        roi = if (source.containsKey("roi")) {
            val map = source["roi"] as Map<String, Any?>
            val x = (map["x"] as Number).toInt()
            val y = (map["y"] as Number).toInt()
            val width = (map["width"] as Number).toInt()
            val height = (map["height"] as Number).toInt()
            // JSON gives origin plus size, while Rect stores edges. For example, x=10, y=20,
            // width=100, height=50 becomes Rect(10, 20, 110, 70), and toJson turns it back into
            // the same four values.
            Rect(x, y, x + width, y + height)
        } else {
            Rect()
        },
        loadMode = if (source.containsKey("loadMode")) {
            BufferLoadMode.fromJson(source["loadMode"] as String)
        } else {
            BufferLoadMode.EAGER
        }
    )

    public fun clone(): BufferImageLoadOptions {
        return BufferImageLoadOptions(
            roi = Rect(roi),
            loadMode = loadMode
        )
    }

    /**
     * Serialize the class instance to a JSON object
     * @return A JSON object representing the class instance
     */
    public fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // roi is always written, even when empty. The default Rect() serializes as zeros and reads
        // back as an equal empty Rect.
        return JsonObjectFactory.create(configuration, "config")
            .put("roi", JSONObject()
                .put("x", roi.left)
                .put("y", roi.top)
                .put("width", roi.width())
                .put("height", roi.height())
            )
            .put("loadMode", loadMode.toJson())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order (roi, then the mode name) must match the read order in createFromParcel.
        out.writeParcelable(roi, flags)
        out.writeString(loadMode.name)
    }

    public companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BufferImageLoadOptions> =
            object : Parcelable.Creator<BufferImageLoadOptions> {
                override fun createFromParcel(parcel: Parcel): BufferImageLoadOptions {
                    // Both reads throw if the parcel holds a null roi, a null name or a name that
                    // matches no BufferLoadMode constant.
                    return BufferImageLoadOptions(
                        roi = parcel.readParcelable(BufferImageLoadOptions::class.java.classLoader)!!,
                        loadMode = BufferLoadMode.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<BufferImageLoadOptions?> {
                    return arrayOfNulls(size)
                }
            }

        @DefaultFactory
        @JvmStatic
        fun default(): BufferImageLoadOptions {
            return BufferImageLoadOptions()
        }
    }
}
