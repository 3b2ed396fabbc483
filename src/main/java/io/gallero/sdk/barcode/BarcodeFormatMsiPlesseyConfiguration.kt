/*
 * Holds the settings for MSI Plessey 1D barcodes and converts them between three forms: a
 * string-keyed map, a JSONObject, and an Android Parcel. A JSONObject becomes a map through
 * JsonMapConverter, and both then pass through the same defaulting constructor. That constructor
 * uses the primary constructor's default values for any key that is absent. The order in which
 * writeToParcel writes fields must match, field by field, the order in which Creator reads them
 * back.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import factory.DefaultFactory
import json.JsonObjectFactory

/**
 * Configuration options for the [BarcodeFormat.MSI_PLESSEY] barcode format.
 */
@ApiModel
data class BarcodeFormatMsiPlesseyConfiguration constructor(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    override var minimum1DQuietZoneSize: Int = 6,
    /**
     * Strip known check digit(s) from the end of the barcode text.
     * The default value of this property is `false`.
     */
    var stripCheckDigits: Boolean = false,
    /**
     * Minimum required length of the barcode text.
     * The default value of this property is `1`.
     */
    var minimumTextLength: Int = 1,
    /**
     * Maximum length of the barcode text.
     * The default value of this property is `0`.
     */
    var maximumTextLength: Int = 0,
    /**
     * The particular Checksum Algorithms to check.
     * The default value of this property is `Mod 10`.
     */
    var checksumAlgorithms: List<MsiPlesseyChecksumAlgorithm> = listOf(MsiPlesseyChecksumAlgorithm.MOD_10)

) : BarcodeFormatOneDConfigurationBase(), Parcelable {

    /**
     * This tag is the same string that toJson passes to JsonObjectFactory.create.
     */
    override val _type: String = "BarcodeFormatMSIPlesseyConfiguration"

    /**
     * Only containsKey decides whether a default is used. A key that is present but holds null or
     * a different type makes its cast throw. Numeric values are cast to Number first, so an
     * integer read from JSON still works, for example 1 becomes 1.0 for minimumSizeScore.
     */
    constructor(source: Map<String, Any?>) : this(
        regexFilter = if (source.containsKey("regexFilter")) {
            source["regexFilter"] as String
        } else {
            ""
        },
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) {
            (source["minimumSizeScore"] as Number).toDouble()
        } else {
            0.0
        },
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) {
            source["addAdditionalQuietZone"] as Boolean
        } else {
            false
        },
        minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) {
            (source["minimum1DQuietZoneSize"] as Number).toInt()
        } else {
            6
        },
        stripCheckDigits = if (source.containsKey("stripCheckDigits")) {
            source["stripCheckDigits"] as Boolean
        } else {
            false
        },
        minimumTextLength = if (source.containsKey("minimumTextLength")) {
            (source["minimumTextLength"] as Number).toInt()
        } else {
            1
        },
        maximumTextLength = if (source.containsKey("maximumTextLength")) {
            (source["maximumTextLength"] as Number).toInt()
        } else {
            0
        },
        checksumAlgorithms = if (source.containsKey("checksumAlgorithms")) {
            (source["checksumAlgorithms"] as List<Any?>).map { MsiPlesseyChecksumAlgorithm.fromJson(it as String) }
                .toMutableList()
        } else {
            // A present list maps each element through MsiPlesseyChecksumAlgorithm.fromJson and
            // yields a mutable list. This fallback yields a read-only single-entry list.
            listOf(MsiPlesseyChecksumAlgorithm.MOD_10)
        }
    )

    /**
     * Reusing the map constructor gives JSON input the same defaults and cast rules.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    override fun toJson(configuration: ToJsonConfiguration): JSONObject {
        // The configuration and type tag are handed to the factory; what it adds to the object is
        // decided there.
        val jsonObject = JsonObjectFactory.create(configuration, "config", "_type", "BarcodeFormatMSIPlesseyConfiguration")

        jsonObject.put("regexFilter", regexFilter)
        jsonObject.put("minimumSizeScore", minimumSizeScore)
        jsonObject.put("addAdditionalQuietZone", addAdditionalQuietZone)
        jsonObject.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
        jsonObject.put("stripCheckDigits", stripCheckDigits)
        jsonObject.put("minimumTextLength", minimumTextLength)
        jsonObject.put("maximumTextLength", maximumTextLength)
        // Algorithms are written in list order through their own toJson, so an empty list produces
        // an empty array.
        JSONArray().apply { checksumAlgorithms.forEach { put(it.toJson()) } }.let {
            jsonObject.put("checksumAlgorithms", it)
        }

        return jsonObject
    }

    override fun clone(): BarcodeFormatMsiPlesseyConfiguration {
        // `map { it }` builds a new list holding the same enum entries, so adding to or removing
        // from one copy's list does not affect the other.
        return BarcodeFormatMsiPlesseyConfiguration(
            regexFilter = regexFilter,
            minimumSizeScore = minimumSizeScore,
            addAdditionalQuietZone = addAdditionalQuietZone,
            minimum1DQuietZoneSize = minimum1DQuietZoneSize,
            stripCheckDigits = stripCheckDigits,
            minimumTextLength = minimumTextLength,
            maximumTextLength = maximumTextLength,
            checksumAlgorithms = checksumAlgorithms.map { it }
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The parcel stores algorithm enum names rather than their toJson form. Booleans are written
     * as 0 or 1 ints. The list is written as a count followed by each name, so [MOD_10] writes 1
     * and then "MOD_10".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(regexFilter)
        parcel.writeDouble(minimumSizeScore)
        parcel.writeInt(if (addAdditionalQuietZone) 1 else 0)
        parcel.writeInt(minimum1DQuietZoneSize)
        parcel.writeInt(if (stripCheckDigits) 1 else 0)
        parcel.writeInt(minimumTextLength)
        parcel.writeInt(maximumTextLength)
        parcel.writeInt(checksumAlgorithms.size)
        checksumAlgorithms.forEach { parcel.writeString(it.name) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatMsiPlesseyConfiguration> = Creator()

        /**
         * Returns an instance built entirely from the primary constructor defaults.
         */
        @JvmStatic
        @DefaultFactory
        fun default_(): BarcodeFormatMsiPlesseyConfiguration {
            return BarcodeFormatMsiPlesseyConfiguration()
        }
    }

    class Creator : Parcelable.Creator<BarcodeFormatMsiPlesseyConfiguration> {
        override fun createFromParcel(parcel: Parcel): BarcodeFormatMsiPlesseyConfiguration {
            // Reads fields in exactly the order writeToParcel wrote them. Any nonzero int reads
            // back as true, and a null string read makes `!!` throw.
            return BarcodeFormatMsiPlesseyConfiguration(
                regexFilter = parcel.readString()!!,
                minimumSizeScore = parcel.readDouble(),
                addAdditionalQuietZone = parcel.readInt() != 0,
                minimum1DQuietZoneSize = parcel.readInt(),
                stripCheckDigits = parcel.readInt() != 0,
                minimumTextLength = parcel.readInt(),
                maximumTextLength = parcel.readInt(),
                checksumAlgorithms = mutableListOf<MsiPlesseyChecksumAlgorithm>().apply {
                    repeat(parcel.readInt()) {
                        // The loop repeats once per name given by the count read just before it.
                        // valueOf throws if a name does not match any enum entry.
                        this.add(MsiPlesseyChecksumAlgorithm.valueOf(parcel.readString()!!))
                    }
                }
            )
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<BarcodeFormatMsiPlesseyConfiguration?> {
            return arrayOfNulls(size)
        }
    }

}
