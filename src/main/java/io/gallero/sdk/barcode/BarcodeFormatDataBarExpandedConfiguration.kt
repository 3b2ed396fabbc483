/*
 * Holds DataBar Expanded settings and moves them between three forms: a map or JSONObject consumed
 * by the secondary constructors, a JSONObject produced by toJson, and an Android Parcel. All three
 * carry regexFilter, minimumSizeScore, addAdditionalQuietZone, minimum1DQuietZoneSize and
 * gs1Handling. Absent map keys take the primary constructor's defaults. Parcel reading succeeds
 * only if createFromParcel consumes values in the order writeToParcel emitted them.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Represents all settings for a DataBar Expanded code that can be adjusted
 * through Configuration
 */
@ApiModel
data class BarcodeFormatDataBarExpandedConfiguration(

        override var regexFilter: String = "",

        override var minimumSizeScore: Double = 0.0,

        override var addAdditionalQuietZone: Boolean = false,

        override var minimum1DQuietZoneSize: Int = 6,

        /**
         * Defines GS1 handling for DataBarExpanded code in this configuration.
         */
        public var gs1Handling: Gs1Handling = Gs1Handling.PARSE

) : BarcodeFormatOneDConfigurationBase(),
        Parcelable {

    /**
     * Matches the "_type" literal written by toJson.
     */
    override val _type = "BarcodeFormatDataBarExpandedConfiguration"

    /**
     * A key that is absent gives the default, e.g. an empty map yields regexFilter "" and
     * minimum1DQuietZoneSize 6. Numeric values pass through Number, so a JSON 2 becomes 2.0 for
     * the score and 6.0 becomes 6 for the quiet zone. A mismatched type fails at the cast.
     */
    constructor(source: Map<String, Any>) : this(
            regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
            minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
            addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
            minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
            gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE
    )

    constructor(json: JSONObject) : this(json.toMap() as Map<String, Any>)

    /**
     * Emits "_type" and all five fields; gs1Handling is encoded by its own toJson, while the
     * parcel stores its name.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", "BarcodeFormatDataBarExpandedConfiguration")
            put("regexFilter", regexFilter)
            put("minimumSizeScore", minimumSizeScore)
            put("addAdditionalQuietZone", addAdditionalQuietZone)
            put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
            put("gs1Handling", gs1Handling.toJson())
        }
    }

    /**
     * Arguments are positional, so their order must track the primary constructor's parameter
     * order.
     */
    override fun clone(): BarcodeFormatDataBarExpandedConfiguration = BarcodeFormatDataBarExpandedConfiguration(
            regexFilter,
            minimumSizeScore,
            addAdditionalQuietZone,
            minimum1DQuietZoneSize,
            gs1Handling
    )

    override fun describeContents() = 0

    /**
     * Order matters: createFromParcel reads the values back in this sequence, with the boolean
     * stored as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(regexFilter)
        writeDouble(minimumSizeScore)
        writeInt(if (addAdditionalQuietZone) 1 else 0)
        writeInt(minimum1DQuietZoneSize)
        writeString(gs1Handling.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeFormatDataBarExpandedConfiguration> {
            // Mirrors the write order; !! throws if a string slot is null, and valueOf throws for
            // a name not in Gs1Handling.
            override fun createFromParcel(parcel: Parcel) = BarcodeFormatDataBarExpandedConfiguration(
                    regexFilter = parcel.readString()!!,
                    minimumSizeScore = parcel.readDouble(),
                    addAdditionalQuietZone = parcel.readInt() != 0,
                    minimum1DQuietZoneSize = parcel.readInt(),
                    gs1Handling = Gs1Handling.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<BarcodeFormatDataBarExpandedConfiguration>(size)
        }

        /**
         * Returns an instance with all defaults: empty filter, score 0.0, no extra quiet zone,
         * quiet zone 6, PARSE.
         */
        @JvmStatic
        @DefaultFactory
        fun default() = BarcodeFormatDataBarExpandedConfiguration()
    }
}
