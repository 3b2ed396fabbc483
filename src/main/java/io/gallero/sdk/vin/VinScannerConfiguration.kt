package io.gallero.sdk.vin

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration for the VIN scanner (see [VinScanner]).
 *
 * @property extractVINFromBarcode Set this flag to `true` to automatically extract VIN from a recognized barcode.
 * @property ocrResolutionLimit OCR resolution upper bound in pixels.
 * @property maximumNumberOfAccumulatedFrames Maximum number of accumulated OCR frames.
 * @property minimumNumberOfRequiredFramesWithEqualScanningResult Minimum number of OCR frames with an equal scanning result that are required.
 */
@Parcelize
data class VinScannerConfiguration(
    var extractVINFromBarcode: Boolean = false,
    var ocrResolutionLimit: Int = 0,
    var maximumNumberOfAccumulatedFrames: Int = 3,
    var minimumNumberOfRequiredFramesWithEqualScanningResult: Int = 2,
) : Parcelable {

    /**
     * The JSON is turned into a map first, so both constructors apply the same key names and
     * defaults.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * A missing key falls back to the primary constructor's default (false, 0, 3, 2). A null or
     * wrongly typed value throws instead. Any Number is accepted and narrowed with toInt(), so 2.9
     * becomes 2.
     */
    constructor(source: Map<String, Any?>) : this(
        extractVINFromBarcode = if (source.containsKey("extractVINFromBarcode")) source["extractVINFromBarcode"] as Boolean else false,
        ocrResolutionLimit = if (source.containsKey("ocrResolutionLimit")) (source["ocrResolutionLimit"] as Number).toInt() else 0,
        maximumNumberOfAccumulatedFrames = if (source.containsKey("maximumNumberOfAccumulatedFrames")) (source["maximumNumberOfAccumulatedFrames"] as Number).toInt() else 3,
        minimumNumberOfRequiredFramesWithEqualScanningResult = if (source.containsKey("minimumNumberOfRequiredFramesWithEqualScanningResult")) (source["minimumNumberOfRequiredFramesWithEqualScanningResult"] as Number).toInt() else 2,
    )

    /**
     * @exclude
     */
    fun clone(): VinScannerConfiguration {
        // Every field is a primitive, so changing this copy later never affects the original.
        return VinScannerConfiguration(
            extractVINFromBarcode = this.extractVINFromBarcode,
            ocrResolutionLimit = this.ocrResolutionLimit,
            maximumNumberOfAccumulatedFrames = this.maximumNumberOfAccumulatedFrames,
            minimumNumberOfRequiredFramesWithEqualScanningResult = this.minimumNumberOfRequiredFramesWithEqualScanningResult,
        )
    }

    /**
     * @exclude
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // The config parameter is not used here. All four keys are always written, under the same
        // names the map constructor reads, so a round trip restores every field.
        val json = JSONObject()
        json.put("extractVINFromBarcode", extractVINFromBarcode)
        json.put("ocrResolutionLimit", ocrResolutionLimit)
        json.put("maximumNumberOfAccumulatedFrames", maximumNumberOfAccumulatedFrames)
        json.put("minimumNumberOfRequiredFramesWithEqualScanningResult", minimumNumberOfRequiredFramesWithEqualScanningResult)
        return json
    }

    companion object {
        /**
         * @exclude
         */
        @JvmStatic
        fun default(): VinScannerConfiguration {
            return VinScannerConfiguration()
        }
    }

}
