/*
 * Holds two frame-accumulation counts and converts them between forms: a map or JSONObject through
 * the secondary constructors, a JSONObject through toJson, and an Android Parcel through
 * writeToParcel and CREATOR. A missing key falls back to 3 or 2, the same values as the
 * constructor defaults and default().
 */
package io.gallero.sdk.frameaccumulation

import android.os.Parcel
import android.os.Parcelable
import json.JsonObjectFactory
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

@ApiModel
data class AccumulatedResultsVerifierConfiguration(

    /**
     * Adjusts the number of subsequent frames to accumulate for result verification.
     * Default is 3.
     */
    var maximumNumberOfAccumulatedFrames: Int = 3,

    /**
     * Defines how many frames should contain the same scanning result to consider
     * this result as verified. Default is 2.
     */
    var minimumNumberOfRequiredFramesWithEqualScanningResult: Int = 2
) : Parcelable {
    /**
     * A key is read only if present, and a present value must be a non-null Number or the cast
     * throws; for example, 5.7 under the first key becomes 5 through toInt().
     */
    constructor (source: Map<String, Any?>): this (
          (if (source.containsKey("maximumNumberOfAccumulatedFrames")) (source["maximumNumberOfAccumulatedFrames"] as Number).toInt() else 3)
        , (if (source.containsKey("minimumNumberOfRequiredFramesWithEqualScanningResult")) (source["minimumNumberOfRequiredFramesWithEqualScanningResult"] as Number).toInt() else 2)
    )

    /**
     * Delegates to the map constructor, so JSON input gets the same defaults and casts.
     */
    constructor(json: JSONObject): this(JsonMapConverter.toMap(json))

    /**
     * Because both fields are mutable vars, changing the copy leaves this instance unchanged.
     */
    fun clone(): AccumulatedResultsVerifierConfiguration {
        return AccumulatedResultsVerifierConfiguration(
              maximumNumberOfAccumulatedFrames
            , minimumNumberOfRequiredFramesWithEqualScanningResult
        )
    }

    fun toJson(metadata: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // The keys written below are the ones the map constructor reads, so toJson output can be
        // parsed back into equal values.
        val json = JsonObjectFactory.create(metadata, "config")
        json.put("maximumNumberOfAccumulatedFrames", this.maximumNumberOfAccumulatedFrames)
        json.put("minimumNumberOfRequiredFramesWithEqualScanningResult", this.minimumNumberOfRequiredFramesWithEqualScanningResult)
        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Must be written in the same order that createFromParcel reads: the maximum first, then
        // the minimum.
        out.writeInt(maximumNumberOfAccumulatedFrames)
        out.writeInt(minimumNumberOfRequiredFramesWithEqualScanningResult)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AccumulatedResultsVerifierConfiguration> = object:Parcelable.Creator<AccumulatedResultsVerifierConfiguration> {
            // Named arguments are evaluated in the order they are written, so the reads follow the
            // order of writeToParcel.
            override fun createFromParcel(from: Parcel) = AccumulatedResultsVerifierConfiguration(
                  maximumNumberOfAccumulatedFrames = from.readInt()
                , minimumNumberOfRequiredFramesWithEqualScanningResult = from.readInt()
            )

            override fun newArray(size: Int): Array<AccumulatedResultsVerifierConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Creates a new configuration object with default settings
         */
        @JvmStatic
        fun default() = AccumulatedResultsVerifierConfiguration(
              3
            , 2
        )
    }
}
