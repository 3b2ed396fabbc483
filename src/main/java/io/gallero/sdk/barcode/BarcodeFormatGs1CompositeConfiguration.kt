package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject
import json.JsonObjectFactory

/**
 * Configuration of the GS1 Composite (EAN.UCC) barcode family.
 *
 * @param minimumSizeScore Mobile scanning is better in balancing speed and quality.
 * A possible "fast mode" is less than 0.15,
 * a good "quality mode" is greater than 0.40 or even 0.45.
 * @param addAdditionalQuietZone  If you expect barcodes without quiet zones around codes,
 * or if you need a faster speed of barcode recognition you can try to increase the per-code speed.
 * Set this to YES to force the engine to add some quiet zones around codes.
 * If the real quiet zones exist, additionally added quiet zones will lead to the failure of the mobile SDK.
 * @param minimum1DQuietZoneSize Recognition of 1D barcodes without quiet zones is not recommended and not
 * supported. If you have 1D barcodes with a lack of quiet zones or your scan regions' sides are located close
 * to barcode borders, you can try this property.
 * Note: any value <= 6 leaves quiet zones workflow unchanged.
 * Note:  this is a speed/quality trade-off: any value > 6 decreases speed, but can lead to a better recall for
 * quiet zone cases.
 * @param gs1Handling Check Gs1Handling docs.
 * @param strictMode Strict mode reduces rate of false-positive detection by the price of worse recall rate.
 */
@Parcelize
data class BarcodeFormatGs1CompositeConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    var minimum1DQuietZoneSize: Int = 6,
    var gs1Handling: Gs1Handling = Gs1Handling.PARSE,
    var strictMode: Boolean = true,
) : BarcodeFormatConfigurationBase(), Parcelable {
    /**
     * Absent keys fall back to the same defaults as the primary constructor. A present key with
     * the wrong type throws ClassCastException. Numbers go through Number, so JSON 1 becomes 1.0
     * and 6.9 truncates to 6.
     */
    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
        if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
        if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE,
        if (source.containsKey("strictMode")) source["strictMode"] as Boolean else true,
    )

    /**
     * Converts to a map and reuses the map constructor, so defaults and casts behave identically.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    /**
     * Uses "GS1" casing, not the class name; must stay equal to the "_type" written in toJson.
     */
    override val _type: String = "BarcodeFormatGS1CompositeConfiguration"

    /**
     * Copies every property field by field; a new property must also be added here, in the map
     * constructor and in toJson.
     */
    override fun clone(): BarcodeFormatGs1CompositeConfiguration {
        return BarcodeFormatGs1CompositeConfiguration(
            regexFilter,
            minimumSizeScore,
            addAdditionalQuietZone,
            minimum1DQuietZoneSize,
            gs1Handling,
            strictMode
        )
    }

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JsonObjectFactory.create(
            config,
            "config",
            "_type",
            "BarcodeFormatGS1CompositeConfiguration"
        ).apply {
            // Keys must match those read by the map constructor so toJson output parses back to an
            // equal configuration.
            put("regexFilter", regexFilter)
            put("minimumSizeScore", minimumSizeScore)
            put("addAdditionalQuietZone", addAdditionalQuietZone)
            put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
            put("gs1Handling", gs1Handling.toJson())
            put("strictMode", strictMode)
        }
    }

    companion object {
        @JvmStatic
        fun default(): BarcodeFormatGs1CompositeConfiguration {
            return BarcodeFormatGs1CompositeConfiguration()
        }
    }
}
