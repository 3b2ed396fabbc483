package io.gallero.sdk.frameaccumulation

import android.os.Parcel
import android.os.Parcelable
import json.JsonObjectFactory
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * `ResultAccumulationConfiguration` is a class to configure the default behaviour of result accumulation.
 */
@ApiModel
data class ResultAccumulationConfiguration(

    /**
     * The method used to confirm a field value. Can be either EXACT or INTERPOLATE.
     */
    var confirmationMethod: ConfirmationMethod = ConfirmationMethod.EXACT,

    /**
     * Default is 3.
     *
     * Configures minimum amount of results found in the scanning to consider them as reliable and confirmed.
     *
     * Warning: Must be greater than 0.
     */
    var minConfirmations: Int = 3, // in range [1 ... ∞]

    /**
     * Default value is 0.8, which means a confidence of 80%.
     *
     * The minimum confidence score that a recognized character must have in order for it to be considered stable.
     */
    var minConfidenceForStableField: Double = 0.8,

    /**
     * Default is 4.
     *
     * When minConfirmations is reached and a field is confirmed, and then needs to be cleared,
     * more than minConfirmations must appear as instable. This prevents situations where the last frame triggers a clear.
     */
    var autoClearThreshold: Int = 4
) : Parcelable {
    /**
     * Absent keys take the primary defaults EXACT, 3, 0.8 and 4. confirmationMethod must be an
     * exact constant name. A present key holding null or a wrong type throws at the cast.
     */
    constructor (source: Map<String, Any?>): this (
        confirmationMethod = (if (source.containsKey("confirmationMethod")) ConfirmationMethod.fromJson(source["confirmationMethod"] as String) else ConfirmationMethod.EXACT),
        minConfirmations = (if (source.containsKey("minConfirmations")) (source["minConfirmations"] as Number).toInt() else 3),
        minConfidenceForStableField = (if (source.containsKey("minConfidenceForStableField")) (source["minConfidenceForStableField"] as Number).toDouble() else 0.8),
        autoClearThreshold = (if (source.containsKey("autoClearThreshold")) (source["autoClearThreshold"] as Number).toInt() else 4)
    )

    constructor(json: JSONObject): this(JsonMapConverter.toMap(json))

    /**
     * All fields are primitives or enum constants, so the copy is independent of the original.
     */
    fun clone(): ResultAccumulationConfiguration {
        return ResultAccumulationConfiguration(
              confirmationMethod = confirmationMethod
            , minConfirmations = minConfirmations
            , minConfidenceForStableField = minConfidenceForStableField
            , autoClearThreshold = autoClearThreshold
        )
    }

    /**
     * The method is written as its constant name, which is the form fromJson reads back.
     */
    fun toJson(metadata: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JsonObjectFactory.create(metadata, "config")
        json.put("confirmationMethod", this.confirmationMethod.toJson())
        json.put("minConfirmations", this.minConfirmations)
        json.put("minConfidenceForStableField", this.minConfidenceForStableField)
        json.put("autoClearThreshold", this.autoClearThreshold)
        return json
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * This field order is the contract with createFromParcel, so a new field goes at the same
     * position in both. The enum is written by name rather than ordinal, so reordering constants
     * keeps parcels readable.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(confirmationMethod.name)
        out.writeInt(minConfirmations)
        out.writeDouble(minConfidenceForStableField)
        out.writeInt(autoClearThreshold)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<ResultAccumulationConfiguration> = object: Parcelable.Creator<ResultAccumulationConfiguration> {
            // The !! holds because writeToParcel always writes a non-null enum name first. The
            // remaining reads follow the write order.
            override fun createFromParcel(from: Parcel) = ResultAccumulationConfiguration(
                  ConfirmationMethod.valueOf(from.readString()!!)
                , minConfirmations = from.readInt()
                , minConfidenceForStableField = from.readDouble()
                , autoClearThreshold = from.readInt()
            )
            override fun newArray(size: Int): Array<ResultAccumulationConfiguration?> = arrayOfNulls(size)
        }

        /**
         * Creates a new configuration object with default settings
         */
        @JvmStatic
        fun default() = ResultAccumulationConfiguration(
              ConfirmationMethod.EXACT
            , 3
            , 0.8
            , 4
        )
    }

}
