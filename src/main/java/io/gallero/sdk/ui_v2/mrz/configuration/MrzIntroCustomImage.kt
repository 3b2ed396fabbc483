/*
 * Holds the URI of a custom intro image and converts it to and from a map, a JSONObject and a
 * Parcel. The JSON constructor turns the object into a map and reuses the map constructor, and
 * toJson writes the "_type" tag that the sealed parent's factory dispatches on.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Configures a custom image to be displayed on the intro screen.
 *
 * @property uri Uri to the image.
 */
@ApiModel
public data class MrzIntroCustomImage(var uri: String) : MrzScannerIntroImage(), Parcelable {

    override val _type: String
        get() = "MrzIntroCustomImage"

    /**
     * A missing "uri" key throws NoSuchElementException, and a null or non-String value fails the
     * cast.
     */
    internal constructor(source: Map<String, Any?>) : this(
        source.getValue("uri") as String
    )

    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
            put("uri", uri)
        }
    }

    override fun clone(): MrzIntroCustomImage {
        return MrzIntroCustomImage(
            uri = uri
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only uri is written, so createFromParcel must read exactly one string back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uri)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzIntroCustomImage> = object : Parcelable.Creator<MrzIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel) = MrzIntroCustomImage(
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<MrzIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}
