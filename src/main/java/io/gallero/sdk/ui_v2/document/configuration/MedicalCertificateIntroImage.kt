/*
 * Intro-image variant with no fields that serialises to JSON as only its type tag, while its map
 * and JSON constructors ignore their input and yield the same empty instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import json.JsonMapConverter
import org.json.JSONObject

@Parcelize
class MedicalCertificateIntroImage() : IntroImage(), Parcelable {

    override val _type = "MedicalCertificateIntroImage"

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val result = JSONObject()

        result.put("_type", _type)

        return result
    }

    /**
     * With no state to carry over, a fresh instance is a full clone.
     */
    override fun clone(): MedicalCertificateIntroImage =
        MedicalCertificateIntroImage()

    /**
     * Nothing is read from source, so every key in the map is dropped.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() 

    /**
     * Converts the JSON to a map, then delegates to the map constructor.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    companion object {
        @JvmStatic
        fun default(): MedicalCertificateIntroImage = MedicalCertificateIntroImage()
    }
}
