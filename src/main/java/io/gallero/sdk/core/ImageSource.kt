package io.gallero.sdk.core

import android.os.Parcel
import android.os.Parcelable

import json.JsonObjectFactory

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

/**
 * Source from which an image was created.
 * @property type Type of the source (Camera|File|Buffer|Api|PlatformImage|Other).
 * @property filePath File path of the source, or null if there is none.
 */
@ApiModel
data class ImageSource(
        var type: ImageSourceType,
        var filePath: String?
) : Parcelable {
    /**
     * Both keys must be present, or getValue throws. "type" must exactly match an ImageSourceType
     * constant name, and a "filePath" of JSONObject.NULL becomes null.
     */
    constructor(source: Map<String, Any?>) : this(
        type = ImageSourceType.fromJson(source.getValue("type") as String),
        filePath = if (source.getValue("filePath") != JSONObject.NULL) source.getValue("filePath") as String else null
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    //region Clone object
    /**
     * Clones object.
     */
    fun clone(): ImageSource {
        return ImageSource(type,
                filePath?.let { it })
    }
    //endregion

    //region JSON serialization
    /**
     * Converts ImageSource to a JSON representation.
     * @param configuration Configuration for the toJson call.
     */
    fun toJson(
        configuration: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        val json = JsonObjectFactory.create(configuration, "config")
        json.put("type", type.toJson())
        // An absent path is written as JSONObject.NULL so that the "filePath" key always exists
        // for the map constructor.
        json.put("filePath", filePath ?: JSONObject.NULL)
        return json
    }
    //endregion

    //region Parcelable implementation

    override fun describeContents(): Int = 0

    /**
     * The order is type name, then filePath, which must match createFromParcel. writeString
     * accepts null, so a missing path survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(filePath)
    }

    class Creator : Parcelable.Creator<ImageSource> {
        /**
         * The !! holds because writeToParcel always writes a non-null type name.
         */
        override fun createFromParcel(parcel: Parcel): ImageSource = ImageSource(
                ImageSourceType.valueOf(parcel.readString()!!),
                parcel.readString())

        override fun newArray(size: Int): Array<ImageSource?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSource> = Creator()
    }
    //endregion
}
