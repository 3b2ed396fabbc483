/*
 * Holds the options for loading an image from a path: a region of interest, a PathLoadMode and an
 * EncryptionMode, each with a default. Values come in from a map or JSONObject through the
 * secondary constructors and go out through toJson. They cross processes through writeToParcel and
 * the nested Creator, which must read the fields in the exact order they were written. The region
 * is kept as a mutable Rect with left/top/right/bottom edges, but JSON carries it as x, y, width
 * and height.
 */
package io.gallero.sdk.core

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import org.json.JSONObject

@ApiModel
public data class PathImageLoadOptions(
    public var roi: Rect = Rect(),
    public var loadMode: PathLoadMode = PathLoadMode.EAGER,
    public var encryptionMode: EncryptionMode = EncryptionMode.IF_AVAILABLE
) : Parcelable {

    @Suppress("UNCHECKED_CAST")
    public constructor(source: Map<String, Any?>) : this(
        if (!source.containsKey("roi")) {
            Rect()
        } else {
            val roiDictionary = source["roi"] as Map<String, Any?>

            val xPos = (roiDictionary["x"] as Number).toInt()
            val yPos = (roiDictionary["y"] as Number).toInt()

            val right = xPos + (roiDictionary["width"] as Number).toInt()
            val bottom = yPos + (roiDictionary["height"] as Number).toInt()

            Rect(xPos, yPos, right, bottom)
        },
        if (!source.containsKey("loadMode")) {
            PathLoadMode.EAGER
        } else {
            // PathLoadMode.fromJson uses valueOf, so a string that is not a constant name throws
            // IllegalArgumentException.
            PathLoadMode.fromJson(source["loadMode"] as String)
        },
        if (!source.containsKey("encryptionMode")) {
            EncryptionMode.IF_AVAILABLE
        } else {
            EncryptionMode.fromJson(source["encryptionMode"] as String)
        }
    )

    public constructor(json: JSONObject) : this(json.toMap())

    public fun cloneOptions(): PathImageLoadOptions {
        // Rect is mutable, so it is copied here; the data class copy() would share one Rect
        // between both objects.
        return PathImageLoadOptions(
                roi = Rect(roi),
                loadMode = loadMode,
                encryptionMode = encryptionMode
        )
    }

    public fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        // Width and height are derived from the edges, so Rect(10, 20, 110, 70) is written back as
        // x=10, y=20, width=100, height=50. That is the shape the map constructor reads.
        return JSONObject()
            .put(
                "roi",
                JSONObject()
                    .put("x", roi.left)
                    .put("y", roi.top)
                    .put("width", roi.width())
                    .put("height", roi.height())
            )
            .put("loadMode", loadMode.toJson())
            .put("encryptionMode", encryptionMode.toJson())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(roi, flags)
        out.writeString(loadMode.name)
        out.writeString(encryptionMode.name)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<PathImageLoadOptions> = PathImageLoadOptions.Creator()

        @JvmStatic
        public fun default(): PathImageLoadOptions {
            return PathImageLoadOptions()
        }

    }

    public class Creator : Parcelable.Creator<PathImageLoadOptions> {
        override fun createFromParcel(parcel: Parcel): PathImageLoadOptions {
            return PathImageLoadOptions(
                roi = parcel.readParcelable(PathImageLoadOptions::class.java.classLoader)!!,
                loadMode = PathLoadMode.valueOf(parcel.readString()!!),
                encryptionMode = EncryptionMode.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<PathImageLoadOptions?> = arrayOfNulls(size)
    }
}
