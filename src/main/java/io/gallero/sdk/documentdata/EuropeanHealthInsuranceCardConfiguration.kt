/*
 * Holds an optional expected issuing country for European health insurance cards and moves it
 * between three forms: a map or JSONObject (the JSON constructor turns it into a map first), JSON
 * output tagged with _type, and an Android Parcel. The Parcel layout written by writeToParcel is
 * read back field by field by Creator, so both must keep the same order.
 */
package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Configuration element for European health insurance cards.
 *
 * @property[expectedCountry] The issuing country the card is expected to have, or null if
 *                            no particular issuing country is expected.
 */
@ApiModel
@ExposedCopyVisibility
data class EuropeanHealthInsuranceCardConfiguration internal constructor(
    var expectedCountry: EuropeanHealthInsuranceCardIssuingCountry? = null
) : DocumentDataExtractorConfigurationElement(), Parcelable {

    override val _type: String = "EuropeanHealthInsuranceCardConfiguration"

    // Unreadable or missing values leave the expected country unset.
    constructor(source: Map<String, Any?>) : this(
        expectedCountry = if (source.containsKey("expectedCountry"))
            source["expectedCountry"].let {
                // JSONObject.NULL is checked before the cast, so an explicit JSON null gives null
                // directly; a non-string value fails the cast inside runCatching and also ends up
                // null.
                kotlin.runCatching { if (it != JSONObject.NULL) EuropeanHealthInsuranceCardIssuingCountry.fromJson(it as String) else null }.getOrNull()
            }
        else null
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", _type)
        // The key is written even when unset, as JSONObject.NULL, which the map constructor reads
        // back as null.
        put("expectedCountry", expectedCountry?.toJson() ?: JSONObject.NULL)
    }

    override fun clone(): EuropeanHealthInsuranceCardConfiguration {
        // Passing the same enum constant is enough, since enum values are shared singletons.
        return copy(
            expectedCountry = expectedCountry,
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is an int presence flag, 0 for null or 1, followed by the enum constant's name
     * only when the flag is 1.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        val country = expectedCountry
        if (country == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(country.name)
        }
    }

    class Creator : Parcelable.Creator<EuropeanHealthInsuranceCardConfiguration> {
        override fun createFromParcel(parcel: Parcel): EuropeanHealthInsuranceCardConfiguration {
            return EuropeanHealthInsuranceCardConfiguration(
                expectedCountry = if (parcel.readInt() == 0) null else EuropeanHealthInsuranceCardIssuingCountry.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<EuropeanHealthInsuranceCardConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EuropeanHealthInsuranceCardConfiguration> = Creator()

        @DefaultFactory
        @JvmStatic
        fun default() = EuropeanHealthInsuranceCardConfiguration()
    }
}
