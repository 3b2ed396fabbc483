/*
 * Carries the options the toJson methods take: whether to serialize images (default true) and how
 * to serialize them (default REFERENCE). It can be built from a map or JSONObject, where absent
 * keys fall back to those defaults, and written back out by toJson. It also travels through a
 * Parcel, where the Creator reads the boolean as an int and then the mode by its enum name, in the
 * order writeToParcel writes them. default() returns a fresh instance with both defaults.
 */
package io.gallero.sdk.common

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import json.toMap
import org.json.JSONObject

@ApiModel
data class ToJsonConfiguration(
    val serializeImages: Boolean = true,
    val imageSerializationMode: ImageSerializationMode = ImageSerializationMode.REFERENCE,
) : Parcelable {
    /**
     * A key that is present but holds null fails: the Boolean cast throws, and a null mode reaches
     * !! and throws; the mode string goes through fromString, while the Parcel path uses valueOf
     * on name.
     */
    constructor(source: Map<String, Any?>) : this(
        serializeImages = if (source.containsKey("serializeImages")) source["serializeImages"] as Boolean else true,
        imageSerializationMode = if (source.containsKey("imageSerializationMode")) source["imageSerializationMode"]?.let {
            ImageSerializationMode.fromString(
                it as String
            )
        }!! else ImageSerializationMode.REFERENCE
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun clone(): ToJsonConfiguration = ToJsonConfiguration(serializeImages, imageSerializationMode)

    /**
     * The mode goes through its own toJson, so a round trip through the map constructor relies on
     * fromString accepting that output.
     */
    fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject()
            .put("serializeImages", serializeImages)
            .put("imageSerializationMode", imageSerializationMode.toJson())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as 1 or 0, and createFromParcel treats any non-zero value as true.
        parcel.writeInt(if (serializeImages) 1 else 0)
        parcel.writeString(imageSerializationMode.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ToJsonConfiguration> {
        override fun createFromParcel(parcel: Parcel): ToJsonConfiguration {
            return ToJsonConfiguration(
                parcel.readInt() != 0,
                ImageSerializationMode.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ToJsonConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToJsonConfiguration> = Creator()

        @JvmStatic
        fun default(): ToJsonConfiguration = ToJsonConfiguration()
    }
}
