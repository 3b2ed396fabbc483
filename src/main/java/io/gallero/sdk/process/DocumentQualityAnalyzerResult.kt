package io.gallero.sdk.process

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.core.ImageRef

import json.toMap

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONArray
import org.json.JSONObject

/**
 * Only primary-constructor properties are parceled.
 */
@Parcelize
data class DocumentQualityAnalyzerResult(
        /**
         * Whether a document was found in the input image.
         */
        val documentFound: Boolean,
        /**
         * Estimated quality of the detected document, or null.
         */
        val quality: DocumentQuality?,
        /**
         * Estimated orientation of the document in the input image, or null.
         */
        val orientation: Double?,
        /**
         * Histogram of the spatial distribution of the image quality across the whole image.
         */
        val cumulativeQualityHistogram: List<Int>,
        /**
         * Heatmap describing the estimated quality of different image areas.
         */
        val qualityHeatmap: ImageRef?
) : AutoCloseable, Parcelable {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentQualityAnalyzerResult) return false

        if (documentFound != other.documentFound) return false
        if (quality != other.quality) return false
        if (orientation != other.orientation) return false
        if (cumulativeQualityHistogram != other.cumulativeQualityHistogram) return false
        if (qualityHeatmap != other.qualityHeatmap) return false

        return true
    }


    /**
     * Mixes exactly the fields that equals compares; keep the two in step.
     */
    override fun hashCode(): Int {
        var result = documentFound.hashCode()
        result = 31 * result + (quality?.hashCode() ?: 0)
        result = 31 * result + (orientation?.hashCode() ?: 0)
        result = 31 * result + cumulativeQualityHistogram.hashCode()
        result = 31 * result + (qualityHeatmap?.hashCode() ?: 0)
        return result
    }


    /**
     * Creates a new data class object by copying all fields.
     */
    fun clone(): DocumentQualityAnalyzerResult {
        // The heatmap is shared, not copied: closing either this result or its clone closes the
        // same heatmap.
        return DocumentQualityAnalyzerResult(
                documentFound = this.documentFound,
                quality = this.quality,
                orientation = this.orientation,
                cumulativeQualityHistogram = this.cumulativeQualityHistogram.toList(), // copies the list
                qualityHeatmap = this.qualityHeatmap
        )
    }
    /**
     * Returns [JSONObject] representation of this result instance.
     * The quality heatmap is only included if [ToJsonConfiguration.serializeImages] is set.

     * @return JSONObject
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject()
            .apply {
                // Null values are written as JSONObject.NULL rather than left out, because the Map
                // constructor reads the other keys with getValue, which throws when a key is absent.
                put("documentFound", documentFound)
                put("quality", if (quality != null) quality.toJson() else JSONObject.NULL)
                put("orientation", orientation ?: JSONObject.NULL)
                put("cumulativeQualityHistogram", JSONArray().apply { cumulativeQualityHistogram.forEach(this::put) })
                // Without serializeImages the key is left out, and the Map constructor then
                // reads the qualityHeatmap as null.
                if (config.serializeImages) {
                    put("qualityHeatmap", if (qualityHeatmap != null) qualityHeatmap.toJson(config.imageSerializationMode) else JSONObject.NULL)
                }
            }

    /**
     * Creates a JSONObject object and attempts to build a new DocumentQualityAnalyzerResult object.
     * @throws JSONException If JSON object has invalid structure.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Attempts to create a new DocumentQualityAnalyzerResult object.
     * @param json JSON configuration represented as a nested Map structure.
     */
    constructor(json: Map<String, Any?>) : this(
            documentFound = json.getValue("documentFound") as Boolean,
            quality = kotlin.runCatching {
                // Inside runCatching, an unknown quality name or a missing key yields null instead
                // of throwing, unlike the other fields.
                if (json.getValue("quality") != JSONObject.NULL)
                    DocumentQuality.fromJson(json.getValue("quality") as String)
                else
                    null
            }.getOrNull(),
            orientation = if (json.getValue("orientation") != JSONObject.NULL) (json.getValue("orientation") as Number).toDouble() else null,
            cumulativeQualityHistogram = (json.getValue("cumulativeQualityHistogram") as List<*>).map { (it as Number).toInt() }.toList(),
            qualityHeatmap = json["qualityHeatmap"]?.takeIf { it != JSONObject.NULL }
                ?.let { ImageRef.fromJson(it as Map<String, Any?>) }
    )

    /**
     * Not parceled, so a result restored from a Parcel always starts open.
     */
    @IgnoredOnParcel
    private var _closed = false

    /**
     * Repeated calls do nothing; the heatmap is closed at most once per result.
     */
    override fun close() {
        if (_closed) {
            return
        }
        qualityHeatmap?.close()
        _closed = true
    }
}
