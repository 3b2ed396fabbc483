/*
 * Holds the options for saving an image: a compression quality, where -1 is the default, and an
 * EncryptionMode. Values enter from a map or JSONObject and leave through toJson. They cross
 * processes through writeToParcel and Creator, which reads the int and then the enum name in the
 * order they were written.
 */
package io.gallero.sdk.core

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import org.json.JSONObject

@ApiModel
public data class SaveImageOptions(
    /**
     * The desired compression quality for this image data.
     */
    public var quality: Int = -1,

    /**
     * Encryption mode for image write operations.
     */
    public var encryptionMode: EncryptionMode = EncryptionMode.IF_AVAILABLE
) : Parcelable {


    public constructor(source: Map<String, Any?>) : this(
        if (!source.containsKey("quality")) {
            -1
        } else {
            (source["quality"] as Number).toInt()
        },
        if (!source.containsKey("encryptionMode")) {
            EncryptionMode.IF_AVAILABLE
        } else {
            EncryptionMode.fromJson(source["encryptionMode"] as String)
        }
    )

    public constructor(json: JSONObject) : this(json.toMap())

    public fun cloneOptions(): SaveImageOptions {
        // An Int and an enum constant cannot be changed in place, so passing them on is enough to
        // make an independent copy.
        return SaveImageOptions(quality, encryptionMode)
    }

    public fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        return JSONObject()
            .put("quality", quality)
            .put("encryptionMode", encryptionMode.toJson())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(quality)
        out.writeString(encryptionMode.name)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<SaveImageOptions> = SaveImageOptions.Creator()

        @JvmStatic
        public fun default(): SaveImageOptions {
            return SaveImageOptions()
        }

    }

    public class Creator : Parcelable.Creator<SaveImageOptions> {
        override fun createFromParcel(parcel: Parcel): SaveImageOptions {
            return SaveImageOptions(
                quality = parcel.readInt(),
                encryptionMode = EncryptionMode.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<SaveImageOptions?> = arrayOfNulls(size)
    }
}
