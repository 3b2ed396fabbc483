/*
 * Holds the settings for recognizing two-dimensional barcode formats: a regex filter, a minimum
 * size score, a quiet-zone flag, GS1 handling, strict mode and a list of enabled formats. An
 * instance can be built from named arguments, a JSON object or a map. It can be written back out
 * as JSON, or as a Parcel that the companion CREATOR reads. writeToParcel and createFromParcel
 * must keep the same field order, because a Parcel is read back in the order it was written.
 * Equality, hashing and clone all cover the same six fields.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import json.JsonObjectFactory

@ApiModel
data class BarcodeFormatCommonTwoDConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,

    var gs1Handling: Gs1Handling = Gs1Handling.PARSE,
    var strictMode: Boolean = true,
    var formats: List<BarcodeFormat> = listOf(
        BarcodeFormat.AZTEC,
        BarcodeFormat.DATA_MATRIX,
        BarcodeFormat.MAXI_CODE,
        BarcodeFormat.MICRO_QR_CODE,
        BarcodeFormat.MICRO_PDF_417,
        BarcodeFormat.PDF_417,
        BarcodeFormat.QR_CODE,
        BarcodeFormat.RMQR_CODE,
    )
) : BarcodeFormatConfigurationBase(), Parcelable {

    /**
     * This is a body property, not a constructor parameter, so the generated data-class members
     * never see it; it is emitted only as the type tag in toJson.
     */
    override val _type: String = "BarcodeFormatCommonTwoDConfiguration"

    companion object {
        /**
         * Returns a new instance each call, so callers may mutate the result without affecting
         * other defaults.
         */
        @JvmStatic
        fun default() = BarcodeFormatCommonTwoDConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatCommonTwoDConfiguration> = object : Parcelable.Creator<BarcodeFormatCommonTwoDConfiguration> {
            override fun createFromParcel(parcel: Parcel): BarcodeFormatCommonTwoDConfiguration {
                // Reads in exactly the order writeToParcel writes: three base fields, then the GS1
                // name, the strict flag, and the format count followed by that many names.
                return BarcodeFormatCommonTwoDConfiguration(
                    regexFilter = parcel.readString()!!,
                    minimumSizeScore = parcel.readDouble(),
                    addAdditionalQuietZone = parcel.readInt() != 0,

                    gs1Handling = Gs1Handling.valueOf(parcel.readString()!!),
                    strictMode = parcel.readInt() != 0,
                    formats = List(parcel.readInt()) { BarcodeFormat.valueOf(parcel.readString()!!) },
                )
            }

            // Array elements start as null and are filled by the caller.
            override fun newArray(size: Int): Array<BarcodeFormatCommonTwoDConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Converts the JSON object to a map first, so JSON input and map input share the same
     * defaulting and casting rules.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * A missing key falls back to the same default as the primary constructor, so the eight-format
     * list here must stay in step with it. A key that is present but null or of the wrong type
     * fails its cast and throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
        gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE,
        strictMode = if (source.containsKey("strictMode")) source["strictMode"] as Boolean else true,
        formats = if (source.containsKey("formats")) (source["formats"] as List<Any?>).map { BarcodeFormat.fromJson(it as String) }.toMutableList() else listOf(
            BarcodeFormat.AZTEC,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.MAXI_CODE,
            BarcodeFormat.MICRO_QR_CODE,
            BarcodeFormat.MICRO_PDF_417,
            BarcodeFormat.PDF_417,
            BarcodeFormat.QR_CODE,
            BarcodeFormat.RMQR_CODE,
        ),
    )

    /**
     * formats is copied into a new list, so changing the clone's list leaves the original
     * untouched; the enum entries themselves are shared.
     */
    override fun clone(): BarcodeFormatCommonTwoDConfiguration {
        return BarcodeFormatCommonTwoDConfiguration(
            regexFilter = regexFilter,
            minimumSizeScore = minimumSizeScore,
            addAdditionalQuietZone = addAdditionalQuietZone,

            gs1Handling = gs1Handling,
            strictMode = strictMode,
            formats = formats.map { it },
        )
    }

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        // Fields are added one by one onto the object the factory creates from config and the type
        // tag.
        return JsonObjectFactory.create(config, "config", "_type", _type).apply {
            put("regexFilter", regexFilter)
            put("minimumSizeScore", minimumSizeScore)
            put("addAdditionalQuietZone", addAdditionalQuietZone)
            put("gs1Handling", gs1Handling.toJson())
            put("strictMode", strictMode)
            // Formats keep their list order in the array.
            put("formats", JSONArray().apply {
                for (item in formats) {
                    put(item.toJson())
                }
            })
        }
    }

    /**
     * Each field's hash is folded in with a multiplier of 31, matching the fields compared in
     * equals. Because the hash of a List depends on element order, [QR_CODE, AZTEC] and [AZTEC,
     * QR_CODE] hash differently.
     */
    override fun hashCode(): Int {
        var result = regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + gs1Handling.hashCode()
        result = 31 * result + strictMode.hashCode()
        result = 31 * result + formats.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeFormatCommonTwoDConfiguration) return false
        if (regexFilter != other.regexFilter) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode.
        if (minimumSizeScore.compareTo(other.minimumSizeScore) != 0) return false
        if (addAdditionalQuietZone != other.addAdditionalQuietZone) return false
        if (gs1Handling != other.gs1Handling) return false
        if (strictMode != other.strictMode) return false
        // List equality depends on order, so the same formats listed in a different order are not
        // equal.
        if (formats != other.formats) return false
        return true
    }

    override fun toString(): String {
        return "BarcodeFormatCommonTwoDConfiguration(regexFilter=$regexFilter, minimumSizeScore=$minimumSizeScore, addAdditionalQuietZone=$addAdditionalQuietZone, gs1Handling=$gs1Handling, strictMode=$strictMode, formats=$formats)"
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(regexFilter)
        out.writeDouble(minimumSizeScore)
        out.writeInt(if (addAdditionalQuietZone) 1 else 0)

        // Enums are stored by name and restored with valueOf, so renaming a constant breaks
        // parcels written before the rename.
        out.writeString(gs1Handling.name)
        out.writeInt(if (strictMode) 1 else 0)
        // The count is written before the names so the reader knows how many strings to read.
        out.writeInt(formats.size)
        for (item in formats) {
            out.writeString(item.name)
        }
    }

}
