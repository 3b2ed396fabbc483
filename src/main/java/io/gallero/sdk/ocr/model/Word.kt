/*
 * Holds one recognised word (its text, confidence, outline points and glyphs) and converts it to
 * and from a key/value map or JSONObject, a JSONObject written by toJson, and an Android Parcel.
 * The parcel keeps no field names, so writeToParcel and Creator.createFromParcel must agree on
 * field order. Glyph handles each of these forms for the children, so converting a word also
 * converts every glyph it holds.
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
data class Word(
        override val text: String,
        override val confidence: Double,
        override val roi: List<PointF>,
        val glyphs: List<Glyph>
) : OcrElement(), Parcelable {

    override val _type = "Word"

    /**
     * A missing key makes getValue throw, and a value of the wrong type fails its cast. Any Number
     * is accepted, so an integer confidence of 0 becomes 0.0. The "_type" entry is ignored on
     * input.
     */
    constructor(source: Map<String, Any?>) : this(
            text = source.getValue("text") as String,
            confidence = (source.getValue("confidence") as Number).toDouble(),
            roi = (source.getValue("roi") as List<Map<String, Any?>>).map { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }.toMutableList(),
            glyphs = (source.getValue("glyphs") as List<Map<String, Any?>>).map { Glyph(it) }.toMutableList()
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject): this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration) = JSONObject()
            .put("_type", _type)
            .put("text", text)
            .put("confidence", confidence)
            .put("roi", JSONArray().also { json -> roi.forEach { json.put(JSONObject().put("x", it.x).put("y", it.y))  } })
            .put("glyphs", JSONArray().also { json -> glyphs.forEach { json.put(it.toJson(config)) } })

    /**
     * Makes new points and clones every glyph, so the copy shares no mutable PointF with this
     * word.
     */
    override fun clone() = Word(
            text = text,
            confidence = confidence,
            roi = roi.map { PointF(it.x, it.y) },
            glyphs = glyphs.map { it.clone() }
    )

    override fun describeContents() = 0

    /**
     * Writes a count before each list so the reader can size and fill it. Glyphs are written
     * through their own writeToParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(text)
        writeDouble(confidence)
        writeInt(roi.size)
        roi.forEach { writeParcelable(it, flags) }
        writeInt(glyphs.size)
        glyphs.forEach { it.writeToParcel(this, flags) }
    }

    class Creator : Parcelable.Creator<Word> {

        override fun newArray(size: Int) = arrayOfNulls<Word>(size)

        /**
         * Reads values in the order writeToParcel wrote them, reading each glyph back with Glyph's
         * CREATOR.
         */
        override fun createFromParcel(parcel: Parcel): Word = Word(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt().let { size -> ArrayList<PointF?>(size).also { list -> repeat(size) { list.add(parcel.readParcelable<PointF>(Word::class.java.classLoader)) } } } as List<PointF>,
                parcel.readInt().let { size -> ArrayList<Glyph>(size).also { list -> repeat(size) { list.add(Glyph.CREATOR.createFromParcel(parcel)) } } }
        )
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Word> = Word.Creator()
    }

}
