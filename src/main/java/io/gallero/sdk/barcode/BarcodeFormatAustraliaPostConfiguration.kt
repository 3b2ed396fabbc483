/*
 * Holds the Australia Post settings for the barcode scanner and converts them between a JSON
 * object, a string-keyed map and an Android Parcel. JSON input is first turned into a map by
 * JsonMapConverter and then read key by key. Each missing key falls back to the same default that
 * the primary constructor uses. Parcel writing and the Creator's reading must handle the four
 * fields in the same order. equals and hashCode cover the same four fields, so a clone compares
 * equal to its source.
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
 * Australia Post barcode-specific scanner configurations.
 *
 * @property australiaPostCustomerFormat `ALPHA_NUMERIC` by default.
 * @property minimumSizeScore minimum size score, `0.0` by default.
 * @property regexFilter The regular expression to be used for filtering scanned barcodes of this barcode format, empty by default.
 * @property addAdditionalQuietZone whether an additional quiet zone is added, `false` by default.
 *
 * @see BarcodeFormatConfigurationBase
 */
@ApiModel
public data class BarcodeFormatAustraliaPostConfiguration constructor(
        override var regexFilter: String = "",
        override var minimumSizeScore: Double = 0.0,
        override var addAdditionalQuietZone: Boolean = false,
        var australiaPostCustomerFormat: AustraliaPostCustomerFormat = AustraliaPostCustomerFormat.ALPHA_NUMERIC
) : BarcodeFormatFourStateConfigurationBase(), Parcelable {

    @NonNull
    override fun clone(): BarcodeFormatAustraliaPostConfiguration {
        // Arguments are passed by position in primary-constructor order; a field added later must
        // be added here too, or the copy quietly gets its default.
        return BarcodeFormatAustraliaPostConfiguration(regexFilter, minimumSizeScore, addAdditionalQuietZone, australiaPostCustomerFormat);
    }

    override fun toJson(configuration: ToJsonConfiguration): JSONObject {
        // The type string passed here matches the _type property at the bottom of the class; keep
        // the two in step if either changes.
        val result = JsonObjectFactory.create(configuration, "config", "_type", "BarcodeFormatAustraliaPostConfiguration")
        result.put("regexFilter", regexFilter)
        result.put("minimumSizeScore", minimumSizeScore)
        result.put("addAdditionalQuietZone", addAdditionalQuietZone)
        // The enum is written through its own toJson rather than its name, which is why the map
        // constructor reads it back with fromJson and not valueOf.
        result.put("australiaPostCustomerFormat", australiaPostCustomerFormat.toJson())
        return result
    }

    /**
     * containsKey only guards against absence: a key that is present with a null or wrongly typed
     * value fails its cast and throws. minimumSizeScore accepts any Number, so an Int 1 from
     * parsed JSON becomes 1.0.
     */
    constructor(source: Map<String, Any?>) : this(
        regexFilter = (if (source.containsKey("regexFilter")) source["regexFilter"] as String else ""),
        minimumSizeScore = (if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0),
        addAdditionalQuietZone = (if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false),
        australiaPostCustomerFormat = (if (source.containsKey("australiaPostCustomerFormat")) AustraliaPostCustomerFormat.fromJson(source["australiaPostCustomerFormat"] as String) else AustraliaPostCustomerFormat.ALPHA_NUMERIC)
    )

    /**
     * Delegating to the map constructor keeps the defaults and casts for JSON input in one place.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Uses the usual 31-multiplier combination over exactly the fields that equals compares, so
     * equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = regexFilter.hashCode()
        result = 31 * result + minimumSizeScore.hashCode()
        result = 31 * result + addAdditionalQuietZone.hashCode()
        result = 31 * result + australiaPostCustomerFormat.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeFormatAustraliaPostConfiguration) return false

        if (regexFilter != other.regexFilter) return false
        // compareTo is used instead of ==, so NaN equals NaN while 0.0 and -0.0 compare unequal.
        // This matches Double.hashCode, which also tells those values apart.
        if (minimumSizeScore.compareTo(other.minimumSizeScore) != 0) return false
        if (addAdditionalQuietZone != other.addAdditionalQuietZone) return false
        if (australiaPostCustomerFormat != other.australiaPostCustomerFormat) return false

        return true
    }

    @NonNull
    override fun toString(): String {
        return "BarcodeFormatAustraliaPostConfiguration(regexFilter=$regexFilter, minimumSizeScore=$minimumSizeScore, addAdditionalQuietZone=$addAdditionalQuietZone, australiaPostCustomerFormat=$australiaPostCustomerFormat)"
    }

    /**
     * Writes string, double, int, string; createFromParcel reads in this exact order. The boolean
     * travels as 1 or 0.
     */
    override fun writeToParcel(@NonNull out: Parcel, flags: Int) {
        out.writeString(regexFilter)
        out.writeDouble(minimumSizeScore)
        out.writeInt(when(addAdditionalQuietZone) { true -> 1; false -> 0; })
        // The constant's name is stored and turned back by valueOf, which throws
        // IllegalArgumentException for a name that no longer exists.
        out.writeString(australiaPostCustomerFormat.name)
    }

    class Creator : Parcelable.Creator<BarcodeFormatAustraliaPostConfiguration> {

        @NonNull
        override fun createFromParcel(@NonNull parcel: Parcel): BarcodeFormatAustraliaPostConfiguration {
            return BarcodeFormatAustraliaPostConfiguration(
                regexFilter = parcel.readString()!!,
                minimumSizeScore = parcel.readDouble(),
                addAdditionalQuietZone = parcel.readInt() != 0,
                australiaPostCustomerFormat = AustraliaPostCustomerFormat.valueOf(parcel.readString()!!)
            );
        }

        @NonNull
        override fun newArray(size: Int): Array<BarcodeFormatAustraliaPostConfiguration?> {
            return arrayOfNulls(size);
        }
    }

    companion object {

        @JvmField
        @NonNull
        val CREATOR: Parcelable.Creator<BarcodeFormatAustraliaPostConfiguration> = Creator();

        /**
         * This gives the same all-defaults instance as the no-argument constructor call.
         */
        @DefaultFactory
        @JvmStatic
        @NonNull
        fun default(): BarcodeFormatAustraliaPostConfiguration {
            return BarcodeFormatAustraliaPostConfiguration();
        }
    }

    @Suppress("PropertyName")
    override val _type: String = "BarcodeFormatAustraliaPostConfiguration";
}
