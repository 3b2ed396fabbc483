/*
 * Holds one recognized text with its confidence, and moves it between map or JSON form, Parcel
 * form and copies. The map constructor reads the same two keys that toJson writes. The Parcel
 * reader takes text and then confidence, matching the order writeToParcel uses.
 */
package io.gallero.sdk.genericdocument.entity

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.toMap

import annotations.ApiModel

import org.json.JSONObject

/**
 * Generic OCR recognition result entity.
 */
@ApiModel
data class OcrResult(

    /**
     * OCR recognized text.
     */
    val text: String,

    /**
     * Recognition confidence.
     */
    val confidence: Double

) : Parcelable {

    /**
     * Both keys are required, since getValue throws when one is missing. confidence may be any
     * Number, so an integer 1 becomes 1.0.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("text") as String,
        (source.getValue("confidence") as Number).toDouble()
    )

    /**
     * Constructor for JSON object
     */
    constructor(json: JSONObject) : this(json.toMap())

    fun duplicate(): OcrResult = OcrResult(
        this.text,
        this.confidence
    )

    /**
     * config is not read. A NaN or infinite confidence makes JSONObject.put throw.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("text", text)
        json.put("confidence", confidence)
        return json
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OcrResult> = object : Parcelable.Creator<OcrResult> {

            // The !! makes a null text in the parcel fail here rather than later.
            override fun createFromParcel(input: Parcel): OcrResult = OcrResult(
                input.readString()!!,
                input.readDouble()
            )

            override fun newArray(size: Int): Array<OcrResult?> = arrayOfNulls(size)

        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeDouble(confidence)
    }
}
