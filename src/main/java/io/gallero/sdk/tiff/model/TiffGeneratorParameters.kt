/*
 * Holds the TIFF output settings: compression, JPEG quality, Adobe Deflate level, DPI, user fields
 * and an optional binarization filter. These settings convert to and from JSON maps and Parcels.
 * The map constructor falls back to the primary constructor's defaults for each missing key.
 * toJson always writes every key, using JSONObject.NULL when no filter is set. writeToParcel and
 * CREATOR must share one field order: the compression name, three ints, the user-field count
 * followed by each field, then the filter.
 */
package io.gallero.sdk.tiff.model

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.imagefilters.ParametricFilter
import json.JsonMapConverter
import kotlinx.parcelize.parcelableCreator
import org.json.JSONArray
import org.json.JSONObject

@ApiModel
data class TiffGeneratorParameters(
    /**
     * Type of image compression.
     */
    var compression: CompressionMode = defaultCompression,

    /**
     * The compression quality used for JPEG compression.
     */
    var jpegQuality: Int = 80,

    /**
     * The compression level used for Adobe Deflate compression.
     */
    var zipCompressionLevel: Int = 6,

    /**
     * The DPI of the output image.
     */
    var dpi: Int = 72,

    /**
     * The userFields parameter contains a [List] of optional [UserField]
     */
    var userFields: List<UserField> = emptyList(),

    /**
     * The binarization filter, or null if none is set.
     */
    var binarizationFilter: ParametricFilter? = null
) : Parcelable {

    /**
     * A present key whose value has the wrong type or is null fails its cast. Numbers are accepted
     * as any Number and truncated, so a jpegQuality of 80.9 becomes 80. A binarizationFilter of
     * JSONObject.NULL is read as no filter.
     */
    constructor(source: Map<String, Any?>) : this(
        compression = if (source.containsKey("compression")) CompressionMode.fromJson(source["compression"] as String) else defaultCompression,
        jpegQuality = if (source.containsKey("jpegQuality")) (source["jpegQuality"] as Number).toInt() else 80,
        zipCompressionLevel = if (source.containsKey("zipCompressionLevel")) (source["zipCompressionLevel"] as Number).toInt() else 6,
        dpi = if (source.containsKey("dpi")) (source["dpi"] as Number).toInt() else 72,
        userFields = if (source.containsKey("userFields")) (source["userFields"] as List<Any?>).map { UserField(it as Map<String, Any?>) }.toList() else emptyList(),
        binarizationFilter = if (source.containsKey("binarizationFilter") && source["binarizationFilter"] != JSONObject.NULL) ParametricFilter(source["binarizationFilter"] as Map<String, Any?>) else null
    )

    /**
     * Goes through the map constructor, so the same defaults and casts apply.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * The arguments are positional and follow the primary constructor's order; user fields and the
     * filter use their own clone methods.
     */
    fun clone(): TiffGeneratorParameters = TiffGeneratorParameters(
        compression,
        jpegQuality,
        zipCompressionLevel,
        dpi,
        // list of deep cloned objects
        this.userFields.map(UserField::clone),
        // custom clone
        this.binarizationFilter?.clone()
    )

    /**
     * The same config is passed down to each user field and to the filter.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("compression", compression.toJson())
        put("jpegQuality", jpegQuality)
        put("zipCompressionLevel", zipCompressionLevel)
        put("dpi", dpi)
        put("userFields", JSONArray().apply {
            this@TiffGeneratorParameters.userFields.forEach { put(it.toJson(config)) }
        })
        // Writing JSONObject.NULL keeps the key present, and the map constructor turns it back
        // into null.
        put("binarizationFilter", binarizationFilter?.toJson(config) ?: JSONObject.NULL)
    }

    /**
     * Returns 0 because no field is written as a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(compression.name)
        dest.writeInt(jpegQuality)
        dest.writeInt(zipCompressionLevel)
        dest.writeInt(dpi)
        // The count comes first so that createFromParcel knows how many UserField entries to read.
        dest.writeInt(userFields.size)
        userFields.forEach {
            it.writeToParcel(dest, flags)
        }
        // writeParcelable accepts null, and readParcelable then returns null.
        dest.writeParcelable(binarizationFilter, flags)
    }

    companion object {
        /**
         * TiffGeneratorParameters with default parameters.
         */
        @JvmStatic
        fun default(): TiffGeneratorParameters = TiffGeneratorParameters()

        /**
         * The default compression.
         */
        @JvmStatic
        val defaultCompression = CompressionMode.LZW

        /**
         * The binaryDocumentOptimizedCompression
         */
        @JvmStatic
        val binaryDocumentOptimizedCompression = CompressionMode.CCITT_T6

        @JvmField
        val CREATOR: Parcelable.Creator<TiffGeneratorParameters> = object : Parcelable.Creator<TiffGeneratorParameters> {
            // Reads in exactly the order writeToParcel writes; the !! throws if the compression
            // string is null.
            override fun createFromParcel(source: Parcel): TiffGeneratorParameters = TiffGeneratorParameters(
                CompressionMode.valueOf(source.readString()!!),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                List(source.readInt()) {
                    // Each entry is read with UserField's own creator, matching its writeToParcel.
                    parcelableCreator<UserField>().createFromParcel(source)
                },
                source.readParcelable<ParametricFilter>(TiffGeneratorParameters::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<TiffGeneratorParameters?> = arrayOfNulls(size)
        }
    }
}
