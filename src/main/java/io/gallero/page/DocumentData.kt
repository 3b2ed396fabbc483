/*
 * Holds a document's id, creation time, pages, image size limit and two URIs, and converts it to
 * and from a string-keyed map, JSON, a Parcel and a deep copy. The JSON constructor turns the
 * object into a map and hands it to the map constructor. toJson writes the same keys back and lets
 * each PageData serialize itself. writeToParcel and CREATOR must handle fields in the same order.
 */
package io.gallero.page

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@ApiModel
public data class DocumentData(
        var uuid: String,
        var creationTimestamp: Long,
        var pages: List<PageData>,
        var documentImageSizeLimit: Int = 0,
        var pdfURI: String,
        var tiffURI: String
) : Parcelable  {

    /**
     * getValue throws NoSuchElementException for an absent key, so every key is required except
     * documentImageSizeLimit, which defaults to 0. Casting through Number accepts any numeric
     * type, e.g. an Int 5 timestamp becomes 5L.
     */
    public constructor(source: Map<String, Any?>) : this(
            uuid = source.getValue("uuid") as String,
            creationTimestamp = (source.getValue("creationTimestamp") as Number).toLong(),
            pages = (source.getValue("pages") as List<Any?>).map { PageData(it as Map<String, Any?>) }.toList(),
            documentImageSizeLimit = if (source.containsKey("documentImageSizeLimit")) (source["documentImageSizeLimit"] as Number).toInt() else 0,
            pdfURI = source.getValue("pdfURI") as String,
            tiffURI = source.getValue("tiffURI") as String
    )

    /**
     * Pages are cloned one by one so the copy shares no PageData with this instance.
     */
    public fun deepCopy(): DocumentData = DocumentData(
            uuid,
            creationTimestamp,
            pages.map { it.clone() },
            documentImageSizeLimit,
            pdfURI,
            tiffURI)


    @Throws(JSONException::class)
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json)) {
    }

    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("uuid", uuid)
        json.put("creationTimestamp", creationTimestamp)
        val pagesArray = JSONArray().apply {
                pages.forEach {
                    put(it.toJson(config))
                }
            }
        json.put("pages", pagesArray)
        json.put("documentImageSizeLimit", documentImageSizeLimit)
        json.put("pdfURI", pdfURI)
        json.put("tiffURI", tiffURI)

        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout is uuid, timestamp, page count, each page, limit, pdfURI, tiffURI; createFromParcel
     * reads in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        out.writeLong(creationTimestamp)
        out.writeInt(pages.size)
        pages.forEach { it.writeToParcel(out, flags) }
        out.writeInt(documentImageSizeLimit)
        out.writeString(pdfURI)
        out.writeString(tiffURI)
    }

    public companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentData> {
            override fun createFromParcel(src: Parcel): DocumentData = DocumentData(
                    uuid = src.readString()!!,
                    creationTimestamp = src.readLong(),
                    pages = (0 until src.readInt()).map { PageData.CREATOR.createFromParcel(src) },
                    documentImageSizeLimit = src.readInt(),
                    pdfURI = src.readString()!!,
                    tiffURI = src.readString()!!
            )

            override fun newArray(size: Int): Array<DocumentData?> = arrayOfNulls(size)
        }
    }
}
