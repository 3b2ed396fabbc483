package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * Barcode format configuration for Royal TNT Post barcodes.
 *
 * @property [regexFilter] A RegEx pattern which barcode results of this format need to match.
 *
 * @property [minimumSizeScore] Barcodes of this format having a lower size score than the specified value will be filtered out.
 */
@Parcelize
data class BarcodeFormatRoyalTntPostConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false
) : BarcodeFormatFourStateConfigurationBase(), Parcelable {

    /**
     * Creates a configuration instance from a given JSON configuration.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Creates a configuration instance from a given map-configuration.
     */
    constructor(source: Map<String, Any>) : this(
        regexFilter = if (source.containsKey("regexFilter"))
            source["regexFilter"] as String
        else
            "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore"))
            (source["minimumSizeScore"] as Number).toDouble()
        else
            0.0,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone"))
            source["addAdditionalQuietZone"] as Boolean
        else
            false,
    )

    /**
     * Keep these values in step with the primary constructor defaults and the map constructor's
     * fallbacks, so all three ways of building a default agree.
     */
    companion object {
        /**
         * Creates an instance of this configuration class with default values.
         */
        @JvmStatic
        fun default(): BarcodeFormatRoyalTntPostConfiguration =
            BarcodeFormatRoyalTntPostConfiguration(
                regexFilter = "",
                minimumSizeScore = 0.0,
                addAdditionalQuietZone = false,
            )
    }

    /**
     * This exact spelling, with "TNT" rather than the class name's "Tnt", is written as "_type" by
     * toJson, so readers must match it as it stands. It is excluded from the parcel because every
     * instance sets it to the same constant.
     */
    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatRoyalTNTPostConfiguration"

    /**
     * The _type value is not passed on because the new instance sets it itself. Later changes to
     * the copy's vars leave the original untouched.
     */
    override fun clone(): BarcodeFormatRoyalTntPostConfiguration =
        BarcodeFormatRoyalTntPostConfiguration(regexFilter, minimumSizeScore, addAdditionalQuietZone)

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        // The keys below match those read by the map constructor, so this output can be read back
        // to an equal instance through the JSON constructor.
        json.put("_type", _type)
        json.put("regexFilter", regexFilter)
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
        return json
    }
}
