package io.gallero.sdk.ehicscanner

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentdata.EuropeanHealthInsuranceCardIssuingCountry
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class EuropeanHealthInsuranceCardRecognizerConfiguration(
    /**
     * The list of allowed issuing countries.
     */
    var allowedCountries: List<EuropeanHealthInsuranceCardIssuingCountry> = emptyList(),

    /**
     * The minimum permissible year for the card's birth date field.
     * Default value is 0.
     */
    var minBirthYear: Int = 0,

    /**
     * The maximum permissible year for the card's birth date field.
     * Default value is 2999.
     */
    var maxBirthYear: Int = 2999,

    /**
     * The minimum permissible year for the card's expiration date field.
     * Default value is 0.
     */
    var minExpirationYear: Int = 0,

    /**
     * The maximum permissible year for the card's expiration date field.
     * Default value is 2999.
     */
    var maxExpirationYear: Int = 2999,

    /**
     * The max number of attempts to detect the card's issuing country.
     * Default value is 5.
     */
    var maxCountryDetectionAttempts: Int = 5,

    /**
     * The min occurrence number of the same recognised card fields to accept a valid scanning result.
     * Default value is 4.
     */
    var minEqualFrameCount: Int = 4,

    /**
     * The max number of accumulated frames.
     * Default: 10
     */
    var maxAccumulatedFrameCount: Int = 10
) : Parcelable {

    /**
     * Each key that is absent falls back to the same default as the primary constructor, so
     * defaults changed there must be changed here too. A key that is present but holds null or a
     * non-number throws instead of falling back. Country entries must be strings.
     */
    constructor(source: Map<String, Any?>)
            : this(
        if (source.containsKey("allowedCountries")) (source["allowedCountries"] as List<Any?>).map { it -> EuropeanHealthInsuranceCardIssuingCountry.fromJson(it as String) }.toList() else emptyList(),
        if (source.containsKey("minBirthYear")) (source["minBirthYear"] as Number).toInt() else 0,
        if (source.containsKey("maxBirthYear")) (source["maxBirthYear"] as Number).toInt() else 2999,
        if (source.containsKey("minExpirationYear")) (source["minExpirationYear"] as Number).toInt() else 0,
        if (source.containsKey("maxExpirationYear")) (source["maxExpirationYear"] as Number).toInt() else 2999,
        if (source.containsKey("maxCountryDetectionAttempts")) (source["maxCountryDetectionAttempts"] as Number).toInt() else 5,
        if (source.containsKey("minEqualFrameCount")) (source["minEqualFrameCount"] as Number).toInt() else 4,
        if (source.containsKey("maxAccumulatedFrameCount")) (source["maxAccumulatedFrameCount"] as Number).toInt() else 10
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()

        // An empty list is written as an empty array, not left out, and it reads back as an empty
        // list.
        val allowedCountriesAsJsonArray = JSONArray()
        // The map constructor reads each entry back with `it as String`, so the country's toJson
        // form must be a string for a round trip to work.
        allowedCountries.forEach({ it -> allowedCountriesAsJsonArray.put(it.toJson()) })
        json.put("allowedCountries", allowedCountriesAsJsonArray)

        json.put("minBirthYear", minBirthYear)
        json.put("maxBirthYear", maxBirthYear)
        json.put("minExpirationYear", minExpirationYear)
        json.put("maxExpirationYear", maxExpirationYear)
        json.put("maxCountryDetectionAttempts", maxCountryDetectionAttempts)
        json.put("minEqualFrameCount", minEqualFrameCount)
        json.put("maxAccumulatedFrameCount", maxAccumulatedFrameCount)
        return json
    }

    /**
     * Goes through the map constructor, so a missing key gets its default and a present key with
     * the wrong type throws.
     */
    constructor(json: JSONObject)
            : this(JsonMapConverter.toMap(json))

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Default configuration
         */
        @JvmStatic
        fun default() = EuropeanHealthInsuranceCardRecognizerConfiguration()
    }

    /**
     * Gives the copy its own country list, so changing the copy's list leaves this instance alone.
     * The country items themselves are shared.
     */
    fun clone(): EuropeanHealthInsuranceCardRecognizerConfiguration {
        val countries: MutableList<EuropeanHealthInsuranceCardIssuingCountry> = mutableListOf()
        for (item in allowedCountries) {
            countries.add(item)
        }

        return EuropeanHealthInsuranceCardRecognizerConfiguration(
            allowedCountries = countries,
            minBirthYear = minBirthYear,
            maxBirthYear = maxBirthYear,
            minExpirationYear = minExpirationYear,
            maxExpirationYear = maxExpirationYear,
            maxCountryDetectionAttempts = maxCountryDetectionAttempts,
            minEqualFrameCount = minEqualFrameCount,
            maxAccumulatedFrameCount = maxAccumulatedFrameCount
        )
    }

}
