/*
 * Represents the default intro image as a stateless choice with no fields to set. The map and JSON
 * constructors ignore their contents, toJson emits only the "_type" tag, and parceling stores a
 * single placeholder integer that is read back and thrown away.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Configures default intro image.
 */
@ApiModel
public class MrzIntroDefaultImage : MrzScannerIntroImage, Parcelable {

    override val _type: String
        get() = "MrzIntroDefaultImage"

    /**
     * Entries of source, including "_type", are not read, so any extra keys are dropped without
     * notice.
     */
    internal constructor(source: Map<String, Any?>) : this()

    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    public constructor() {}

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
        }
    }

    override fun clone(): MrzIntroDefaultImage {
        return MrzIntroDefaultImage()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The value 1 carries no data, and createFromParcel reads and discards it so the parcel
        // position stays aligned with what was written.
        parcel.writeInt(1)
    }

    companion object {
        @JvmStatic
        fun default(): MrzIntroDefaultImage {
            return MrzIntroDefaultImage()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MrzIntroDefaultImage> = object : Parcelable.Creator<MrzIntroDefaultImage> {
            override fun createFromParcel(parcel: Parcel): MrzIntroDefaultImage {
                parcel.readInt()
                return MrzIntroDefaultImage()
            }

            override fun newArray(size: Int): Array<MrzIntroDefaultImage?> = arrayOfNulls(size)
        }
    }
}
