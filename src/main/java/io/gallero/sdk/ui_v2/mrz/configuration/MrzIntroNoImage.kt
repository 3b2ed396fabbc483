/*
 * Represents the choice of showing no intro image, a fieldless sibling of the default image with
 * the same layout. Its map and JSON constructors discard their input, toJson writes only "_type",
 * and its parcel form is one placeholder integer.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * No image is shown on the introduction screen.
 */
@ApiModel
public class MrzIntroNoImage : MrzScannerIntroImage, Parcelable {

    override val _type: String
        get() = "MrzIntroNoImage"

    /**
     * The map only matches the signature the parent's factory calls, and none of its entries are
     * read.
     */
    internal constructor(source: Map<String, Any?>) : this()

    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    public constructor() {}

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
        }
    }

    override fun clone(): MrzIntroNoImage {
        return MrzIntroNoImage()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {
        @JvmStatic
        fun default(): MrzIntroNoImage {
            return MrzIntroNoImage()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MrzIntroNoImage> = object : Parcelable.Creator<MrzIntroNoImage> {
            override fun createFromParcel(parcel: Parcel): MrzIntroNoImage {
                // Consumes the integer written by writeToParcel so any following parcel reads
                // start at the right offset.
                parcel.readInt()
                return MrzIntroNoImage()
            }

            override fun newArray(size: Int): Array<MrzIntroNoImage?> = arrayOfNulls(size)
        }
    }
}
