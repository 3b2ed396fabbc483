package io.gallero.sdk.mc

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Contains data about the content of the field on the German medical certificate.
 *
 * @property type
 *                An identifier of the field which type and content it represents.
 *
 * @property value
 *                Recognized text content of the field.
 *
 * @property recognitionConfidence
 *                Recognition confidence level for this certain field in range from 0.0 (not confident at all)
 *                to 1.0 (very confident)
 */

@ApiModel
@Parcelize
data class MedicalCertificatePatientInfoField(

        val type: MedicalCertificatePatientInfoFieldType,
        val value: String,
        val recognitionConfidence: Double

) : Parcelable {

    /**
     * Every key is required: getValue throws NoSuchElementException when a key is absent, and a
     * wrong value type fails the cast. The confidence accepts any Number, so an integer 1 read
     * from JSON becomes 1.0. An unknown type name throws from fromJson.
     */
    constructor(source: Map<String, Any?>) :
            this(
                    type = MedicalCertificatePatientInfoFieldType.fromJson(source.getValue("type") as String),
                    value = source.getValue("value") as String,
                    recognitionConfidence = (source.getValue("recognitionConfidence") as Number).toDouble()
            )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("type", type.toJson())
        json.put("value", value)
        json.put("recognitionConfidence", recognitionConfidence)
        return json
    }

    /**
     * All fields are immutable values, so the copy shares nothing that can change.
     */
    fun clone() = MedicalCertificatePatientInfoField(
            type = type,
            value = value,
            recognitionConfidence = recognitionConfidence
    )
}
