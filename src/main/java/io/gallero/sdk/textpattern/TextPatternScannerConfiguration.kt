package io.gallero.sdk.textpattern

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration to customize the behavior of the text pattern scanner.
 */
@Parcelize
data class TextPatternScannerConfiguration(
    /**
     * OCR resolution limit.
     *
     * Default: `0`
     */
    var ocrResolutionLimit: Int = 0,
    /**
     * Number of all recognized text frames used to process a result.
     */
    var maximumNumberOfAccumulatedFrames: Int = 3,
    /**
     * Minimum number of required frames with equal scanning result.
     */
    var minimumNumberOfRequiredFramesWithEqualScanningResult: Int = 2,
    /**
     * The [ContentValidator] configuration to analyze the composition / validity of the detected text.
     */
    var validator: ContentValidator = DefaultContentValidator()
) : Parcelable {

  /**
   * A missing key falls back to the same default as the primary constructor. A key that is present
   * but null or non-numeric fails the cast and throws. Numbers are truncated by toInt(), so 2.9
   * becomes 2.
   */
  constructor(source: Map<String, Any?>) : this(
      if (source.containsKey("ocrResolutionLimit")) (source["ocrResolutionLimit"] as Number).toInt() else 0,
      if (source.containsKey("maximumNumberOfAccumulatedFrames")) (source["maximumNumberOfAccumulatedFrames"] as Number).toInt() else 3,
      if (source.containsKey("minimumNumberOfRequiredFramesWithEqualScanningResult")) (source["minimumNumberOfRequiredFramesWithEqualScanningResult"] as Number).toInt() else 2,
      if (source.containsKey("validator")) ContentValidator(source["validator"] as Map<String, Any?>) else DefaultContentValidator()
  )

  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Unlike the data-class copy(), which would share the validator reference, this calls
   * validator.clone() for the copy.
   */
  fun clone() = TextPatternScannerConfiguration(
      ocrResolutionLimit,
      maximumNumberOfAccumulatedFrames,
      minimumNumberOfRequiredFramesWithEqualScanningResult,
      validator.clone()
  )

    /**
     * Keys match the map constructor, so the output can be read back through the JSONObject
     * constructor.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("ocrResolutionLimit", ocrResolutionLimit)
        put("maximumNumberOfAccumulatedFrames", maximumNumberOfAccumulatedFrames)
        put("minimumNumberOfRequiredFramesWithEqualScanningResult", minimumNumberOfRequiredFramesWithEqualScanningResult)
        put("validator", validator.toJson(config))
    }

  companion object {

    @JvmStatic
    fun default(): TextPatternScannerConfiguration = TextPatternScannerConfiguration()

  }

}
