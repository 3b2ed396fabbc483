/*
 * Holds the document scanner's output limits, analysis mode and optional default filter, and
 * converts them to and from a Parcel, a JSON object or map, and a deep copy. The Parcel form has
 * no field names, so writeToParcel and Creator.createFromParcel must handle the fields in the same
 * order. The map constructor gives every missing key the same default as the primary constructor.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.imagefilters.ParametricFilter

import json.toMap

import annotations.ApiModel

import org.json.JSONObject

@ApiModel
@Stable
data class DocumentScannerOutputSettings(
    /**
     * Limits the number of pages that can be scanned.
     *
     * Defaults to `0`.
     */
    var pagesScanLimit: Int = 0,

    /**
     * Limits the number of megapixels of the document image.
     *
     * Defaults to `0`.
     */
    var documentImageSizeLimit: Int = 0,

    /**
     * The document analysis mode.
     * Defaults to unfiltered document analysis mode.
     */
    var documentAnalysisMode: DocumentAnalysisMode = DocumentAnalysisMode.UNFILTERED_DOCUMENT,

    var defaultFilter: ParametricFilter? = null
) : Parcelable {

    companion object {
        @JvmStatic
        fun default() = DocumentScannerOutputSettings()

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentScannerOutputSettings> = Creator()
    }

    class Creator : Parcelable.Creator<DocumentScannerOutputSettings> {
        /**
         * Reads two ints, the mode name and then the filter, which is the order writeToParcel
         * writes them; changing one order without the other misreads every later field. valueOf
         * throws if the stored name is not a DocumentAnalysisMode constant.
         */
        override fun createFromParcel(parcel: Parcel) = DocumentScannerOutputSettings(
            pagesScanLimit = parcel.readInt(),
            documentImageSizeLimit = parcel.readInt(),
            documentAnalysisMode = DocumentAnalysisMode.valueOf(parcel.readString()!!),
            defaultFilter = parcel.readParcelable(DocumentScannerOutputSettings::class.java.classLoader)
        )

        override fun newArray(size: Int) = arrayOfNulls<DocumentScannerOutputSettings>(size)
    }

    constructor(json: JSONObject) : this(json.toMap())
    /**
     * Missing keys take the primary defaults, so an empty map gives 0, 0, UNFILTERED_DOCUMENT and
     * null. Numeric values are cast to Number and then truncated to Int, so 2.9 becomes 2. A
     * present value of the wrong type throws ClassCastException. For defaultFilter,
     * JSONObject.NULL is treated the same as a missing key.
     */
    constructor(source: Map<String, Any?>) : this(
        pagesScanLimit = if (source.containsKey("pagesScanLimit")) (source["pagesScanLimit"] as Number).toInt() else 0,
        documentImageSizeLimit = if (source.containsKey("documentImageSizeLimit")) (source["documentImageSizeLimit"] as Number).toInt() else 0,
        documentAnalysisMode = if (source.containsKey("documentAnalysisMode")) DocumentAnalysisMode.fromJson(source["documentAnalysisMode"] as String) else DocumentAnalysisMode.UNFILTERED_DOCUMENT,
        defaultFilter = if (source.containsKey("defaultFilter") && source["defaultFilter"] != JSONObject.NULL) ParametricFilter(source["defaultFilter"] as Map<String, Any>) else null,
    )

    /**
     * The filter is cloned, so changing the copy's filter does not reach the original; the ints
     * and the enum are values and are copied as they are.
     */
    fun clone(): DocumentScannerOutputSettings {
        return DocumentScannerOutputSettings(
            pagesScanLimit = pagesScanLimit,
            documentImageSizeLimit = documentImageSizeLimit,
            documentAnalysisMode = documentAnalysisMode,
            defaultFilter = defaultFilter?.clone()
        )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(pagesScanLimit)
        writeInt(documentImageSizeLimit)
        // Stores the enum by name for valueOf in createFromParcel, while JSON goes through toJson
        // and fromJson instead.
        writeString(documentAnalysisMode.name)
        writeParcelable(defaultFilter, flags)
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("pagesScanLimit", pagesScanLimit)
        put("documentImageSizeLimit", documentImageSizeLimit)
        put("documentAnalysisMode", documentAnalysisMode.toJson())
        // A null filter is written as JSONObject.NULL so the key is always present; the map
        // constructor reads that back as null.
        put("defaultFilter", defaultFilter?.toJson(config) ?: JSONObject.NULL)
    }
}
