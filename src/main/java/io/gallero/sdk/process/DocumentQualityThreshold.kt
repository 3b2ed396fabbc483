package io.gallero.sdk.process

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.toMap

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

/**
 * Tolerable values of symbol quality and symbol ratio.
 */
@Parcelize
data class DocumentQualityThreshold(val symbolQuality: Double, val symbolRatio: Double) : Parcelable {
    /**
     * Returns [JSONObject] representation of this instance.

     * @return JSONObject
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject()
            .apply {
                // Keys match the Map constructor, which accepts any Number (1 becomes 1.0) and
                // throws on a missing key or a non-number.
                put("symbolQuality", symbolQuality)
                put("symbolRatio", symbolRatio)
            }

    /**
     * Creates a JSONObject object and attempts to build a new DocumentQualityThreshold object.
     * @throws JSONException If JSON object has invalid structure.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Attempts to create a new DocumentQualityThreshold object.
     * @param json JSON configuration represented as a nested Map structure.
     */
    constructor(json: Map<String, Any?>) : this(
            symbolQuality = ((json.getValue("symbolQuality")) as Number).toDouble(),
            symbolRatio = ((json.getValue("symbolRatio")) as Number).toDouble()
    )

    /**
     * Creates a new data class object by copying all fields.
     */
    fun clone(): DocumentQualityThreshold {
        // Both fields are primitives, so this copy shares no state with the original.
        return DocumentQualityThreshold(
                symbolQuality = this.symbolQuality,
                symbolRatio = this.symbolRatio
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentQualityThreshold) return false

        // compareTo treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // Double.hashCode, so equal thresholds always hash alike.
        if (symbolQuality.compareTo(other.symbolQuality) != 0) return false
        if (symbolRatio.compareTo(other.symbolRatio) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = symbolQuality.hashCode()
        result = 31 * result + symbolRatio.hashCode()
        return result
    }
}
