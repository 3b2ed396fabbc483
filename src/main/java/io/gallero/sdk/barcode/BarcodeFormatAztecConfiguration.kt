/*
 * Holds the Aztec settings for the barcode scanner, including how GS1 data is handled, and
 * converts them between a JSON object, a string-keyed map and an Android Parcel. JSON is flattened
 * to a map first and then read by the map constructor, which substitutes a default for each absent
 * key. writeToParcel and the Creator must agree on field order. equals and hashCode cover the same
 * four fields.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import androidx.annotation.NonNull
import factory.DefaultFactory
import json.JsonObjectFactory

/**
 * Aztec barcode-specific scanner configurations.
 *
 * @property gs1Handling `PARSE` by default.
 * @property minimumSizeScore minimum size score, `0.0` by default.
 * @property regexFilter The regular expression to be used for filtering scanned barcodes of this barcode format, empty by default.
 * @property addAdditionalQuietZone whether an additional quiet zone is added, `false` by default.
 *
 * @see BarcodeFormatConfigurationBase
 */
@ApiModel
public data class BarcodeFormatAztecConfiguration constructor(
        override var regexFilter: String = "",
        override var minimumSizeScore: Double = 0.0,
        override var addAdditionalQuietZone: Boolean = false,
        var gs1Handling: Gs1Handling = Gs1Handling.PARSE
) : BarcodeFormatTwoDConfigurationBase(), Parcelable {

    @NonNull
    override fun clone(): BarcodeFormatAztecConfiguration {
        // Copies all four fields by position; any new property has to be added here or the clone
        // falls back to its default.
        return BarcodeFormatAztecConfiguration(regexFilter, minimumSizeScore, addAdditionalQuietZone, gs1Handling);
    }

    override fun toJson(configuration: ToJsonConfiguration): JSONObject {
        // Mirrors the _type property value, so renaming one needs the other changed too.
        val result = JsonObjectFactory.create(configuration, "config", "_type", "BarcodeFormatAztecConfiguration")
        result.put("regexFilter", regexFilter)
        result.put("minimumSizeScore", minimumSizeScore)
        result.put("addAdditionalQuietZone", addAdditionalQuietZone)
        // gs1Handling is serialized through Gs1Handling.toJson, so it is read back with fromJson
        // instead of valueOf.
        result.put("gs1Handling", gs1Handling.toJson())
        return result
    }

    /**
     * A present key holding null or the wrong type throws on its cast rather than using the
     * default. minimumSizeScore goes through Number, so a Long 2 becomes 2.0.
     */
    constructor(source: Map<String, Any?>) : this(
        regexFilter = (if (source.containsKey("regexFilter")) source["regexFilter"] as String else ""),
        minimumSizeScore = (if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0),
        addAdditionalQuietZone = (if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false),
        gs1Handling = (if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE)
    )

    /**
     * Reuses the map constructor, so JSON and map input share defaults.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Hashes the same fields equals checks, combining them with multiplier 31.
     */
    override fun hashCode(): Int {
        var result = regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + gs1Handling.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeFormatAztecConfiguration) return false

        if (regexFilter != other.regexFilter) return false
        // Double comparison via compareTo treats NaN as equal to itself and separates 0.0 from
        // -0.0, consistent with hashCode.
        if (minimumSizeScore.compareTo(other.minimumSizeScore) != 0) return false
        if (addAdditionalQuietZone != other.addAdditionalQuietZone) return false
        if (gs1Handling != other.gs1Handling) return false

        return true
    }

    @NonNull
    override fun toString(): String {
        return "BarcodeFormatAztecConfiguration(regexFilter=$regexFilter, minimumSizeScore=$minimumSizeScore, addAdditionalQuietZone=$addAdditionalQuietZone, gs1Handling=$gs1Handling)"
    }

    /**
     * The field order (string, double, int, string) must match createFromParcel; the boolean is
     * stored as 1 or 0.
     */
    override fun writeToParcel(@NonNull out: Parcel, flags: Int) {
        out.writeString(regexFilter)
        out.writeDouble(minimumSizeScore)
        out.writeInt(when(addAdditionalQuietZone) { true -> 1; false -> 0; })
        // The enum name is read back with valueOf, which throws for an unknown name.
        out.writeString(gs1Handling.name)
    }

    class Creator : Parcelable.Creator<BarcodeFormatAztecConfiguration> {

        @NonNull
        override fun createFromParcel(@NonNull parcel: Parcel): BarcodeFormatAztecConfiguration {
            return BarcodeFormatAztecConfiguration(
                regexFilter = parcel.readString()!!,
                minimumSizeScore = parcel.readDouble(),
                addAdditionalQuietZone = parcel.readInt() != 0,
                gs1Handling = Gs1Handling.valueOf(parcel.readString()!!)
            );
        }

        @NonNull
        override fun newArray(size: Int): Array<BarcodeFormatAztecConfiguration?> {
            return arrayOfNulls(size);
        }
    }

    companion object {

        @JvmField
        @NonNull
        val CREATOR: Parcelable.Creator<BarcodeFormatAztecConfiguration> = Creator();

        /**
         * This is the same as calling the constructor with every default.
         */
        @DefaultFactory
        @JvmStatic
        @NonNull
        fun default(): BarcodeFormatAztecConfiguration {
            return BarcodeFormatAztecConfiguration();
        }
    }

    @Suppress("PropertyName")
    override val _type: String = "BarcodeFormatAztecConfiguration";
}
