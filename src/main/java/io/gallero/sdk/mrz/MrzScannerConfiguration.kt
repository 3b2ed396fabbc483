/*
 * Holds MRZ scanner settings as a parcelable data class and converts them to and from JSON. The
 * JSONObject constructor turns its input into a map through JsonMapConverter and delegates to the
 * map constructor. For any absent key, the map constructor falls back to the same defaults as the
 * primary constructor. toJson writes the same four keys that the map constructor reads, so a round
 * trip restores the values.
 */
package io.gallero.sdk.mrz

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.frameaccumulation.AccumulatedResultsVerifierConfiguration

import json.JsonMapConverter

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
data class MrzScannerConfiguration constructor(

  /**
   * A frame accumulation configuration.
   */
  var frameAccumulationConfiguration: AccumulatedResultsVerifierConfiguration = AccumulatedResultsVerifierConfiguration(),

  /**
   * Enables MRZ detection.
   *
   * Default: true
   */
  var enableDetection: Boolean = true,

  /**
   * Enables or disables returning partially detected MRZ results.
   *
   * Default: MrzIncompleteResultHandling.REJECT
   */
  var incompleteResultHandling: MrzIncompleteResultHandling = MrzIncompleteResultHandling.REJECT,

  /**
   * Enables returning crops.
   *
   * Default: false
   */
  var returnCrops: Boolean = false,

) : Parcelable {

  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Only an absent key gets the default. A key that is present with a null value, or with a value
   * of the wrong type, makes the cast throw instead.
   */
  constructor(source: Map<String, Any?>) : this(
    frameAccumulationConfiguration = if (source.containsKey("frameAccumulationConfiguration")) {
      // The nested value must already be a Map, which is what JsonMapConverter is relied on to
      // produce for a nested JSON object.
      AccumulatedResultsVerifierConfiguration(source["frameAccumulationConfiguration"] as Map<String, Any?>)
    } else AccumulatedResultsVerifierConfiguration(),
    enableDetection = if (source.containsKey("enableDetection")) source["enableDetection"] as Boolean else true,
    incompleteResultHandling = if (source.containsKey("incompleteResultHandling")) {
      // fromJson uses valueOf, so the string must be exactly "ACCEPT" or "REJECT", case included.
      // Anything else throws IllegalArgumentException.
      MrzIncompleteResultHandling.fromJson(source["incompleteResultHandling"] as String)
    } else MrzIncompleteResultHandling.REJECT,
    returnCrops = if (source.containsKey("returnCrops")) source["returnCrops"] as Boolean else false,
  )

  /**
   * Calls clone() on the nested frame accumulation configuration instead of sharing its reference,
   * as the generated copy() would.
   */
  fun clone() = MrzScannerConfiguration(
    frameAccumulationConfiguration = frameAccumulationConfiguration.clone(),
    enableDetection = enableDetection,
    incompleteResultHandling = incompleteResultHandling,
    returnCrops = returnCrops,
  )

  /**
   * The enum is written through toJson, that is, as its name, which is what fromJson reads back.
   * The nested configuration is serialized with the same ToJsonConfiguration.
   */
  fun toJson(config: ToJsonConfiguration=ToJsonConfiguration.default()) = JSONObject().apply {
    put("frameAccumulationConfiguration", this@MrzScannerConfiguration.frameAccumulationConfiguration.toJson(config))
    put("enableDetection", this@MrzScannerConfiguration.enableDetection)
    put("incompleteResultHandling", this@MrzScannerConfiguration.incompleteResultHandling.toJson())
    put("returnCrops", this@MrzScannerConfiguration.returnCrops)
  }

  companion object {

    @JvmStatic
    fun default_(): MrzScannerConfiguration {
      return MrzScannerConfiguration()
    }
  }
}
