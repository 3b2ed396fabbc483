/*
 * Holds a recognized text block (its text, confidence, region outline and nested lines) and
 * converts it between three forms: a map or JSONObject read by the secondary constructors, a
 * JSONObject written by toJson, and a Parcel written by writeToParcel and read back by Creator.
 * The parcel layout is text, confidence, point count, points, line count, then each line, so
 * Creator must read in exactly that order. clone builds new PointF objects and maps each line
 * through deepCopy.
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

/**
 * Represents a paragraph-like grouping of text lines.
 */
@ApiModel
data class Block(
        override val text: String,
        override val confidence: Double,
        override val roi: List<PointF>,
        /**
         * Collection of detected and recognized lines, which belong to this block. Can be empty.
         */
        val lines: List<Line>
) : OcrElement(), Parcelable {

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Each key is fetched with getValue, so a missing key throws NoSuchElementException.
     * Confidence takes any Number, so an integer 1 becomes 1.0, and each roi entry must be a map
     * with numeric x and y.
     */
    constructor(source: Map<String, Any?>)
            : this(
            source.getValue("text") as String,
            (source.getValue("confidence") as Number).toDouble(),
            (source.getValue("roi") as List<Map<String, Any?>>)
                    .map { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }.toList(),
            (source.getValue("lines") as List<Map<String, Any?>>).map { Line(it) }.toList()
    )

    override val _type: String get() = "Block"
    fun cloneElement(): OcrElement = clone()

    override fun clone(): Block = Block(
            text, confidence,
            roi.map { PointF(it.x, it.y) },
            lines.map { it.deepCopy() }
    )

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("text", text)
        put("confidence", confidence)
        // Points are written as an array of {x, y} objects, the same shape the map constructor
        // reads; the _type key is not read back there.
        put("roi", JSONArray().apply { roi.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
        put("lines", JSONArray().apply { lines.forEach { put(it.toJson(config)) } })
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(text)
        writeDouble(confidence)
        // The count comes before the points so Creator knows how many to read. writeParcelable
        // also records the class name, which is why the reader supplies a class loader.
        writeInt(roi.size)
        roi.forEach { writeParcelable(it, flags) }
        writeInt(lines.size)
        // Lines are written inline, with no class-name prefix, so Creator reads them back through
        // Line.CREATOR directly.
        lines.forEach { it.writeToParcel(this, flags) }
    }

    /**
     * Reads the fields in the order written by [writeToParcel].
     */
    class Creator : Parcelable.Creator<Block> {
        override fun createFromParcel(parcel: Parcel): Block {
            // Text is always written as a non-null string, so a null here means the read position
            // is out of step with the writer.
            val text = parcel.readString()!!
            val confidence = parcel.readDouble()
            val roiSize = parcel.readInt()
            val roi = ArrayList<PointF>(roiSize)
            repeat(roiSize) { roi.add(parcel.readParcelable<PointF>(Block::class.java.classLoader)!!) }
            val lineCount = parcel.readInt()
            val lines = ArrayList<Line>(lineCount)
            repeat(lineCount) { lines.add(Line.CREATOR.createFromParcel(parcel)) }
            return Block(text, confidence, roi, lines)
        }

        override fun newArray(size: Int): Array<Block?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Block> = Creator()
    }
}
