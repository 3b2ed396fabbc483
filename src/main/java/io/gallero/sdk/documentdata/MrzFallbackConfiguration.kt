/*
 * Holds the countries and MRZ document types accepted for the MRZ fallback, as two lists that
 * default to empty. It is built from a map or a JSONObject converted to a map, written to JSON
 * with _type plus both arrays, and parceled. Creator reads the Parcel in the exact order
 * writeToParcel writes it: the country list, then a type count, then one name per type.
 */
package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.mrz.MrzDocumentType
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONObject
import factory.DefaultFactory

@ApiModel
@ExposedCopyVisibility
data class MrzFallbackConfiguration internal constructor(
    var acceptedCountries: List<String> = emptyList(),
    var acceptedMRZTypes: List<MrzDocumentType> = emptyList()
) : DocumentDataExtractorConfigurationElement(), Parcelable {

    override val _type: String = "MRZFallbackConfiguration"

    /**
     * A missing key gives an empty list, but a present key with a non-list value, or an element
     * that is not a string, throws ClassCastException, because there is no runCatching here.
     */
    constructor(source: Map<String, Any?>) : this(
        acceptedCountries = if (source.containsKey("acceptedCountries"))
            (source["acceptedCountries"] as List<*>).map { it as String }.toMutableList()
        else emptyList(),
        acceptedMRZTypes = if (source.containsKey("acceptedMRZTypes"))
            (source["acceptedMRZTypes"] as List<*>).map { MrzDocumentType.fromJson(it as String) }.toMutableList()
        else emptyList()
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", _type)
        // Both arrays are always written, even when empty, so reading the JSON back yields empty
        // lists rather than absent keys.
        put("acceptedCountries", JSONArray().apply {
            acceptedCountries.forEach { put(it) }
        })
        put("acceptedMRZTypes", JSONArray().apply {
            acceptedMRZTypes.forEach { put(it.toJson()) }
        })
    }

    override fun clone(): MrzFallbackConfiguration {
        // toMutableList makes new lists, so the clone does not share list instances with this
        // object.
        return copy(
            acceptedCountries = acceptedCountries.toMutableList(),
            acceptedMRZTypes = acceptedMRZTypes.toMutableList(),
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(acceptedCountries)
        // Writing the count before the names lets the reader know how many strings to consume;
        // with two types the Parcel holds 2 followed by two names.
        out.writeInt(acceptedMRZTypes.size)
        for (type in acceptedMRZTypes) {
            out.writeString(type.name)
        }
    }

    class Creator : Parcelable.Creator<MrzFallbackConfiguration> {
        override fun createFromParcel(parcel: Parcel): MrzFallbackConfiguration {
            // Reads the list that writeStringList wrote first; the later reads depend on this one
            // consuming exactly that data.
            val countries = parcel.createStringArrayList()!!
            val typeCount = parcel.readInt()
            // The capacity is set to the count just read, so the list does not need to grow while
            // filling.
            val types = ArrayList<MrzDocumentType>(typeCount)
            repeat(typeCount) {
                // Each name is turned back into its enum constant; valueOf throws on a name that
                // is not a constant.
                types.add(MrzDocumentType.valueOf(parcel.readString()!!))
            }
            return MrzFallbackConfiguration(
                acceptedCountries = countries,
                acceptedMRZTypes = types,
            )
        }

        override fun newArray(size: Int): Array<MrzFallbackConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzFallbackConfiguration> = Creator()

        @DefaultFactory
        @JvmStatic
        fun default() = MrzFallbackConfiguration()
    }
}
