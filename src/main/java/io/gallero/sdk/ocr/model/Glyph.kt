/*
 * Holds a leaf OCR element with text, confidence and a region outline but no child elements. It
 * converts between a map or JSONObject (constructors), a JSONObject (toJson) and a Parcel
 * (writeToParcel with Creator). The parcel holds text, confidence, the point count, then each
 * point, and Creator reads them back in that order.
 */
package io.gallero.sdk.ocr.model

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@ApiModel
data class Glyph(
        override val text: String,
        override val confidence: Double,
        override val roi: List<PointF>
) : OcrElement(), Parcelable {

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Missing keys make getValue throw NoSuchElementException, and a wrong value type throws
     * ClassCastException. Confidence is widened from any Number, so 2 becomes 2.0.
     */
    constructor(source: Map<String, Any?>)
            : this(
            source.getValue("text") as String,
            (source.getValue("confidence") as Number).toDouble(),
            (source.getValue("roi") as List<Map<String, Any?>>)
                    .map { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }.toList()
    )

    override val _type: String get() = "Glyph"
    fun cloneElement(): OcrElement = clone()

    /**
     * New PointF instances are made because PointF is mutable, so changing a point in the copy
     * leaves this glyph's outline unchanged.
     */
    override fun clone(): Glyph = Glyph(
            text, confidence,
            roi.map { PointF(it.x, it.y) }
    )

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("text", text)
        put("confidence", confidence)
        put("roi", JSONArray().apply { roi.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
    }

    override fun describeContents(): Int = 0

    /**
     * With no child list, the parcel ends right after the points. A Block writes its child lines
     * inline after its own points.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(text)
        writeDouble(confidence)
        writeInt(roi.size)
        roi.forEach { writeParcelable(it, flags) }
    }

    /**
     * Reads the fields in the order written by [writeToParcel].
     */
    class Creator : Parcelable.Creator<Glyph> {
        override fun createFromParcel(parcel: Parcel): Glyph {
            val text = parcel.readString()!!
            val confidence = parcel.readDouble()
            val roiSize = parcel.readInt()
            val roi = ArrayList<PointF>(roiSize)
            // The count written before the points sets how many times this loop runs. Zero gives
            // an empty outline without reading anything more.
            repeat(roiSize) { roi.add(parcel.readParcelable<PointF>(Glyph::class.java.classLoader)!!) }
            return Glyph(text, confidence, roi)
        }

        override fun newArray(size: Int): Array<Glyph?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Glyph> = Creator()
    }
}
