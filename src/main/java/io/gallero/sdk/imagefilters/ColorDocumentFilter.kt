/*
 * Represents a filter that carries no settings, so every constructor, clone, parcel read and the
 * default factory give instances with identical content. Its JSON holds only the type tag, and its
 * Parcel form is one int that the Creator reads and drops.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject
import androidx.annotation.NonNull
import factory.DefaultFactory

@ApiModel
class ColorDocumentFilter() : ParametricFilter(), Parcelable {

    @NonNull
    override val _type = "ColorDocumentFilter"

    /**
     * Map contents are ignored, so an empty map or one with stray keys gives the same filter.
     */
    internal constructor(source: Map<String, *>) : this(
    )

    @Throws(JSONException::class)
    internal constructor(json: JSONObject) : this(json.toMap())

    @NonNull
    override fun clone(): ColorDocumentFilter = ColorDocumentFilter()

    @Throws(JSONException::class)
    @NonNull override fun toJson(@NonNull config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "ColorDocumentFilter")

        return json
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(@NonNull out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorDocumentFilter> = Creator()

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun default() = ColorDocumentFilter()
    }

    class Creator : Parcelable.Creator<ColorDocumentFilter> {
        override fun createFromParcel(parcel: Parcel): ColorDocumentFilter {
            // Reading the int written by writeToParcel keeps the parcel position in step; dropping
            // this read would shift every later value in a shared parcel.
            parcel.readInt()
            return ColorDocumentFilter(
            )
        }

        override fun newArray(size: Int): Array<ColorDocumentFilter?> {
            return arrayOfNulls(size)
        }
    }
}
