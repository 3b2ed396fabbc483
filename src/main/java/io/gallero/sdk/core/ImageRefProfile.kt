package io.gallero.sdk.core

import android.os.Parcel
import android.os.Parcelable

import json.JsonObjectFactory

import io.gallero.common.RefCountedObjectProfile
import kotlinx.parcelize.parcelableCreator
import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

/**
 * Image reference profile, holds the ref count profile, the image profile and the image source of an image.
 * @property refInfo Ref count profile of the image.
 * @property imageInfo Image profile of the image.
 * @property imageSource Image source of the image, or null if there is none.
 */
@ApiModel
data class ImageRefProfile(
    var refInfo: RefCountedObjectProfile,
    var imageInfo: ImageProfile,
    var imageSource: ImageSource?
) : Parcelable {
    /**
     * Every key must be present, since getValue throws NoSuchElementException for a missing one.
     * "imageSource" may hold JSONObject.NULL, which becomes a null imageSource.
     */
    constructor(source: Map<String, Any?>) : this(
        refInfo = RefCountedObjectProfile(source.getValue("refInfo") as Map<String, Any?>),
        imageInfo = ImageProfile(source.getValue("imageInfo") as Map<String, Any>),
        imageSource = if (source.getValue("imageSource") != JSONObject.NULL) ImageSource(source.getValue("imageSource") as Map<String, Any?>) else null
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    //region Clone object
    /**
     * Clones object.
     */
    fun clone(): ImageRefProfile {
        return ImageRefProfile(refInfo.copy(),
                imageInfo.clone(),
                imageSource?.clone())
    }
    //endregion

    //region JSON serialization
    /**
     * Converts type to a JSON representation.
     * @param configuration Configuration for the toJson call.
     */
    fun toJson(
        configuration: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        val json = JsonObjectFactory.create(configuration, "config")
        json.put("refInfo", refInfo.toJson(configuration))
        json.put("imageInfo", imageInfo.toJson(configuration))
        // A null imageSource is written as JSONObject.NULL rather than left out, so the key the
        // map constructor requires is always present.
        json.put("imageSource", imageSource?.toJson(configuration) ?: JSONObject.NULL)
        return json
    }
    //endregion

    //region Parcelable implementation

    override fun describeContents(): Int = 0

    /**
     * The write order must match Creator.createFromParcel. The imageSource is preceded by an int
     * flag: 0 means null, 1 means an ImageSource follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        refInfo.writeToParcel(parcel, flags)
        imageInfo.writeToParcel(parcel, flags)
        imageSource.let { it: ImageSource? ->
            when (it) {
                null -> parcel.writeInt(0)
                else -> {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }

    class Creator : Parcelable.Creator<ImageRefProfile> {
        /**
         * Reads fields in the order writeToParcel writes them. Any nonzero flag is taken to mean
         * an ImageSource follows.
         */
        override fun createFromParcel(parcel: Parcel): ImageRefProfile = ImageRefProfile(
                parcelableCreator<RefCountedObjectProfile>().createFromParcel(parcel),
                ImageProfile.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ImageSource.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<ImageRefProfile?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageRefProfile> = Creator()
    }
    //endregion

}
