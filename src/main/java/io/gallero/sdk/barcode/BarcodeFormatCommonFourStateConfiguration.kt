/*
 * Holds barcode recognition settings (a regex filter, a minimum size score, a quiet-zone flag and
 * a list of formats) and moves them between JSON, a key/value map and an Android Parcel. JSON
 * input is first turned into a map, and the map constructor reads each key, falling back to the
 * primary constructor's defaults when a key is absent. toJson writes the same four keys plus a
 * type tag. writeToParcel writes the fields in a fixed order that CREATOR must read back in
 * exactly the same order.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONObject
import factory.DefaultFactory
import json.toMap
import json.JsonObjectFactory

@ApiModel
data class BarcodeFormatCommonFourStateConfiguration(
        override var regexFilter: String = "",
        override var minimumSizeScore: Double = 0.0,
        override var addAdditionalQuietZone: Boolean = false,
        var formats: List<BarcodeFormat> = listOf(
                BarcodeFormat.AUSTRALIA_POST,
                BarcodeFormat.JAPAN_POST,
                BarcodeFormat.ROYAL_MAIL,
                BarcodeFormat.ROYAL_TNT_POST,
                BarcodeFormat.USPS_INTELLIGENT_MAIL
        )
) : BarcodeFormatConfigurationBase(), Parcelable {

    override val _type = "BarcodeFormatCommonFourStateConfiguration"

    constructor(json: JSONObject) : this(
            json.toMap()
    )

    /**
     * A key that is present with the wrong type fails its cast with a ClassCastException rather
     * than falling back to the default. A numeric score of any Number type is accepted, so
     * {"minimumSizeScore": 2} yields 2.0.
     */
    constructor(source: Map<String, Any>) : this(
            regexFilter = source.parseRegexFilter(),
            minimumSizeScore = source.parseMinimumSizeScore(),
            addAdditionalQuietZone = source.parseAddAdditionalQuietZone(),
            formats = source.parseFormats()
    )

    companion object {

        @JvmStatic
        @DefaultFactory
        fun default_(): BarcodeFormatCommonFourStateConfiguration = BarcodeFormatCommonFourStateConfiguration()

        private fun Map<String, Any>.parseRegexFilter() =
                if (this.containsKey("regexFilter")) this["regexFilter"] as String else ""

        private fun Map<String, Any>.parseMinimumSizeScore() =
                if (this.containsKey("minimumSizeScore")) (this["minimumSizeScore"] as Number).toDouble() else 0.0

        private fun Map<String, Any>.parseAddAdditionalQuietZone() =
                if (this.containsKey("addAdditionalQuietZone")) this["addAdditionalQuietZone"] as Boolean else false

        // Every element must be a non-null String, because a null fails the cast. The fallback
        // list repeats the primary constructor's default, so both lists have to be changed
        // together.
        private fun Map<String, Any>.parseFormats() =
                if (this.containsKey("formats"))
                    (this["formats"] as List<Any?>).map { BarcodeFormat.fromJson(it as String) }.toList()
                else
                    listOf(
                            BarcodeFormat.AUSTRALIA_POST,
                            BarcodeFormat.JAPAN_POST,
                            BarcodeFormat.ROYAL_MAIL,
                            BarcodeFormat.ROYAL_TNT_POST,
                            BarcodeFormat.USPS_INTELLIGENT_MAIL
                    )

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatCommonFourStateConfiguration> =
                object : Parcelable.Creator<BarcodeFormatCommonFourStateConfiguration> {
                    // Reads values in the order writeToParcel wrote them: the string, the double,
                    // the flag int, the count, then one name per format. Any nonzero flag value
                    // becomes true.
                    override fun createFromParcel(parcel: Parcel) =
                            BarcodeFormatCommonFourStateConfiguration(
                                    regexFilter = parcel.readString()!!,
                                    minimumSizeScore = parcel.readDouble(),
                                    addAdditionalQuietZone = parcel.readInt() != 0,
                                    formats = parcel.run {
                                        // A count of 0 makes 1..0 an empty range and gives an
                                        // empty list, while a count of 3 reads exactly three
                                        // strings.
                                        val count = readInt()
                                        (1..count).map {
                                            // Looks up the enum constant by its declared name,
                                            // matching it.name in writeToParcel, whereas the JSON
                                            // path goes through toJson and fromJson instead.
                                            BarcodeFormat.valueOf(readString()!!)
                                        }
                                    }
                            )

                    override fun newArray(size: Int): Array<BarcodeFormatCommonFourStateConfiguration?> {
                        return arrayOfNulls(size)
                    }
                }
    }

    /**
     * The map call gives the copy its own list, so changing the clone's formats does not affect
     * this instance.
     */
    override fun clone() = BarcodeFormatCommonFourStateConfiguration(
            regexFilter = regexFilter,
            minimumSizeScore = minimumSizeScore,
            addAdditionalQuietZone = addAdditionalQuietZone,
            formats = with(formats) {
                this.map { it }
            }
    )

    override fun toJson(config: ToJsonConfiguration) =
            JsonObjectFactory.create(config, "config", "_type", "BarcodeFormatCommonFourStateConfiguration")
                    .also { json ->
                        json.put("regexFilter", regexFilter)
                        json.put("minimumSizeScore", minimumSizeScore)
                        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
                        // Each format is written with its own toJson, and the map constructor
                        // reads it back through BarcodeFormat.fromJson.
                        json.put("formats", JSONArray().also {
                            formats.forEach { v -> it.put(v.toJson()) }
                        })
                    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to the order or types written here must be mirrored in CREATOR.createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(regexFilter)
        writeDouble(minimumSizeScore)
        writeInt(if (addAdditionalQuietZone) 1 else 0)
        writeInt(formats.size)
        formats.forEach { writeString(it.name) }
    }
}
