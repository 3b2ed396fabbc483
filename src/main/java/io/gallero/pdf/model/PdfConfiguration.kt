/*
 * PdfConfiguration holds mutable, parcelable PDF settings: metadata attributes plus page size,
 * direction, fit, dpi, JPEG quality and resampling method. A JSONObject is turned into a map by
 * JsonMapConverter and read by the map constructor, while toJson writes the same seven keys back
 * out.
 */
package io.gallero.pdf.model

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** PDF configuration with metadata attributes and page rendering settings. */
@Parcelize
data class PdfConfiguration(
    var attributes: PdfAttributes = PdfAttributes(),
    var pageSize: PageSize = PageSize.A4,
    var pageDirection: PageDirection = PageDirection.PORTRAIT,
    var pageFit: PageFit = PageFit.FIT_IN,
    var dpi: Int = 72,
    var jpegQuality: Int = 80,
    var resamplingMethod: ResamplingMethod = ResamplingMethod.NONE
) : Parcelable {

    /**
     * Only an absent key falls back to its default. A key that is present but holds null or a
     * value of the wrong type fails its cast. Numbers pass through toInt, so a dpi of 150.7
     * becomes 150.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("attributes")) PdfAttributes(source["attributes"] as Map<String, Any?>) else PdfAttributes(),
        if (source.containsKey("pageSize")) PageSize.fromJson(source["pageSize"] as String) else PageSize.A4,
        if (source.containsKey("pageDirection")) PageDirection.fromJson(source["pageDirection"] as String) else PageDirection.PORTRAIT,
        if (source.containsKey("pageFit")) PageFit.fromJson(source["pageFit"] as String) else PageFit.FIT_IN,
        if (source.containsKey("dpi")) (source["dpi"] as Number).toInt() else 72,
        if (source.containsKey("jpegQuality")) (source["jpegQuality"] as Number).toInt() else 80,
        if (source.containsKey("resamplingMethod")) ResamplingMethod.fromJson(source["resamplingMethod"] as String) else ResamplingMethod.NONE)

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /** Clones this PDF configuration and its attributes. */
    fun clone(): PdfConfiguration {
        // Attributes are copied through their own clone, so editing the copy's attributes leaves
        // this instance untouched. The other fields are passed as they stand.
        return PdfConfiguration(attributes.clone(), pageSize, pageDirection, pageFit, dpi, jpegQuality, resamplingMethod)
    }

    /** JSON serialization. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // The keys written here match those the map constructor reads, and each value is
        // serialized through its own toJson.
        val result = JSONObject()
        result.put("attributes", attributes.toJson(config))
        result.put("pageSize", pageSize.toJson())
        result.put("pageDirection", pageDirection.toJson())
        result.put("pageFit", pageFit.toJson())
        result.put("dpi", dpi)
        result.put("jpegQuality", jpegQuality)
        result.put("resamplingMethod", resamplingMethod.toJson())
        return result
    }

    companion object {
        /** Creates a configuration with default values. */
        @JvmStatic
        fun default(): PdfConfiguration {
            return PdfConfiguration()
        }
    }
}
