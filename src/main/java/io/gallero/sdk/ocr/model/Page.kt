/*
 * Holds one OCR page (its text, confidence, outline points and child blocks) and converts it
 * between three forms: a key/value map or JSONObject read by the secondary constructors, a
 * JSONObject written by toJson, and an Android Parcel. The parcel holds no field names, only
 * values in sequence, so writeToParcel and Creator.createFromParcel must list the fields in the
 * same order. Each form passes through Block for the children, so one call converts the whole page
 * tree.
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
data class Page(
        override val text: String,
        override val confidence: Double,
        override val roi: List<PointF>,
        val blocks: List<Block>
) : OcrElement(), Parcelable {

    override val _type = "Page"

    /**
     * Every key must be present, or getValue throws. Numbers may arrive as any Number type, so a
     * confidence of 1 becomes 1.0 and an x of 2.5 becomes 2.5f. The "_type" key that toJson writes
     * is not read back here.
     */
    constructor(source: Map<String, Any?>) : this(
            text = source.getValue("text") as String,
            confidence = (source.getValue("confidence") as Number).toDouble(),
            roi = (source.getValue("roi") as List<Map<String, Any?>>).map { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }.toMutableList(),
            blocks = (source.getValue("blocks") as List<Map<String, Any?>>).map { Block(it) }.toMutableList()
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject): this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration) = JSONObject()
            .put("_type", _type)
            .put("text", text)
            .put("confidence", confidence)
            .put("roi", JSONArray().also { json -> roi.forEach { json.put(JSONObject().put("x", it.x).put("y", it.y))  } })
            .put("blocks", JSONArray().also { json -> blocks.forEach { json.put(it.toJson(config)) } })

    /**
     * Builds new PointF objects and clones each block, so changing a point in the copy (PointF is
     * mutable) leaves this page unchanged.
     */
    override fun clone() = Page(
            text = text,
            confidence = confidence,
            roi = roi.map { PointF(it.x, it.y) },
            blocks = blocks.map { it.clone() }
    )

    override fun describeContents() = 0

    /**
     * Each list is written as its count followed by its items, so the reader knows how many
     * entries to pull back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(text)
        writeDouble(confidence)
        writeInt(roi.size)
        roi.forEach { writeParcelable(it, flags) }
        writeInt(blocks.size)
        blocks.forEach { it.writeToParcel(this, flags) }
    }

    class Creator : Parcelable.Creator<Page> {

        override fun newArray(size: Int) = arrayOfNulls<Page>(size)

        /**
         * Reads text, confidence, points and blocks in the order writeToParcel wrote them. Points
         * come back through readParcelable with this class's loader, and blocks through Block's
         * CREATOR.
         */
        override fun createFromParcel(parcel: Parcel): Page = Page(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt().let { size -> ArrayList<PointF?>(size).also { list -> repeat(size) { list.add(parcel.readParcelable<PointF>(Page::class.java.classLoader)) } } } as List<PointF>,
                parcel.readInt().let { size -> ArrayList<Block>(size).also { list -> repeat(size) { list.add(Block.CREATOR.createFromParcel(parcel)) } } }
        )
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Page> = Page.Creator()
    }

}
