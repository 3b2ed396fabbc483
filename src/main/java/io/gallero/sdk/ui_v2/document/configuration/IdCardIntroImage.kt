/*
 * Implements the ID card choice of the sealed IntroImage, a variant that carries no settings
 * beyond its _type discriminator. The map and JSON constructors accept input only for symmetry
 * with the other variants and ignore its contents. Parceling writes a single placeholder int so
 * the variant still takes up a slot in the parcel, and the Creator reads that int back before
 * returning a fresh instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Intro Image which shows the Id Card.
 */
@Stable
@ApiModel
class IdCardIntroImage : IntroImage, Parcelable {

    /**
     * This string must equal the branch label in IntroImage.invoke, or JSON written by toJson
     * cannot be read back into this class.
     */
    override val _type = "IdCardIntroImage"

    constructor()

    constructor(source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun clone(): IdCardIntroImage {
        return IdCardIntroImage()
    }

    companion object {
        @JvmStatic
        fun default_() = IdCardIntroImage()

        @JvmField
        val CREATOR: Parcelable.Creator<IdCardIntroImage> = Creator()
    }

    class Creator : Parcelable.Creator<IdCardIntroImage> {

        override fun createFromParcel(parcel: Parcel): IdCardIntroImage {
            // Consumes the int written by writeToParcel and discards it. Skipping this read would
            // shift every later read from the same parcel.
            parcel.readInt()
            return IdCardIntroImage()
        }

        override fun newArray(size: Int): Array<IdCardIntroImage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Emits only the discriminator, which is all that IntroImage.invoke needs to recreate this
     * variant.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()

        json.put("_type", _type)

        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }
}
