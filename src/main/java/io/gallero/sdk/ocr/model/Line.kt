package io.gallero.sdk.ocr.model

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import json.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@ApiModel
data class Line(
        /** The text content of the line. */
        override val text: String,
        /** The text recognition confidence of the line. */
        override val confidence: Double,
        /** The ROI of the line. */
        override val roi: List<PointF>,
        /** The list of words detected in the line. */
        val words: List<Word>,
) : OcrElement() {

    override val _type = "Line"

    /** Restores a Line from a parcel written by [writeToParcel]. */
    class Creator : Parcelable.Creator<Line> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Line {
            // Reads fields in exactly the order writeToParcel writes them: text, confidence, point
            // count then points, word count then words. Each count is read before its list is
            // filled, so changing either side alone corrupts every later field.
            return Line(parcel.readString()!!, parcel.readDouble(), MutableList(parcel.readInt()) { parcel.readParcelable<PointF>(Line::class.java.classLoader) } as List<PointF>, MutableList(parcel.readInt()) { Word.CREATOR.createFromParcel(parcel) })
        }

        override fun newArray(size: Int): Array<Line?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Line> = Creator()
    }

    /** Creates a Line entity from JSON map.*/
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
            text = source.getValue("text") as String,
            confidence = (source.getValue("confidence") as Number).toDouble(),
            roi = (source.getValue("roi") as List<Map<String, Any>>).map { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }.toList(),
            words = (source.getValue("words") as List<Map<String, Any>>).map { Word(it) }.toList(),
    )

    /**  Creates a Line entity from JSON object.*/
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
            json.toMap()
    )

    override fun clone(): OcrElement = deepCopy()

    /** Creates a deep clone of the current instance. */
    fun deepCopy(): Line = Line(
            text = text,
            confidence = confidence,
            roi = roi.map { PointF(it.x, it.y) },
            words = words.map { it.clone() }
    )

    /**
     * Returns a JSON representation of the current instance, including all of its words.*/
    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val `object` = JSONObject()
        // OcrElement(map) dispatches on this key, so the value must stay equal to _type and to the
        // "Line" branch there.
        `object`.put("_type", "Line")
        `object`.put("text", text)
        `object`.put("confidence", confidence)
        val roiArray = JSONArray()
        for (point in roi) roiArray.put(JSONObject().put("x", point.x).put("y", point.y))
        `object`.put("roi", roiArray)
        val wordsArray = JSONArray()
        for (w in words) wordsArray.put(w.toJson(config))
        `object`.put("words", wordsArray)
        return `object`
    }

    /**
     * Nothing written here is a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeDouble(confidence)
        parcel.writeInt(roi.size)
        roi.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeInt(words.size)
        // Words are written inline with no class-name header, so they must be read back with
        // Word.CREATOR rather than readParcelable.
        words.forEach { it.writeToParcel(parcel, flags) }
    }
}
