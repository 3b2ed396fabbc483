/*
 * Holds the options for loading raw image data: a region of interest and an ImageRotation
 * orientation, defaulting to an empty Rect and NONE. Maps or JSONObjects come in through the
 * secondary constructors, and toJson writes the x/y/width/height shape those constructors read.
 * The Parcel form writes the Rect and then the orientation name, and Creator reads them back in
 * that same order.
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
public data class RawImageLoadOptions(
    public var roi: Rect = Rect(),
    public var orientation: ImageRotation = ImageRotation.NONE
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
        if (!source.containsKey("orientation")) {
            ImageRotation.NONE
        } else {
            ImageRotation.fromJson(source["orientation"] as String)
        }
    )

    public constructor(json: JSONObject) : this(json.toMap())

    public fun cloneOptions(): RawImageLoadOptions {
        // The Rect is copied so that changes to the clone's roi do not reach this object.
        return RawImageLoadOptions(
            roi = Rect(roi),
            orientation = orientation
        )
    }

    public fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        return JSONObject()
            .put(
                "roi",
                JSONObject()
                    .put("x", roi.left)
                    .put("y", roi.top)
                    .put("width", roi.width())
                    .put("height", roi.height())
            )
            .put("orientation", orientation.toJson())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(roi, flags)
        // The orientation is parcelled by enum name, not by toJson, so Creator rebuilds it with
        // valueOf.
        out.writeString(orientation.name)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<RawImageLoadOptions> = RawImageLoadOptions.Creator()

        @JvmStatic
        public fun default(): RawImageLoadOptions {
            return RawImageLoadOptions()
        }

    }

    public class Creator : Parcelable.Creator<RawImageLoadOptions> {
        override fun createFromParcel(parcel: Parcel): RawImageLoadOptions {
            return RawImageLoadOptions(
                roi = parcel.readParcelable(RawImageLoadOptions::class.java.classLoader)!!,
                orientation = ImageRotation.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<RawImageLoadOptions?> = arrayOfNulls(size)
    }
}
