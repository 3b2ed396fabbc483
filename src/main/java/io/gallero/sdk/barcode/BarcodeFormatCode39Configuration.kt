package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject
import json.JsonObjectFactory

@ApiModel
/**
 * Configuration of the Code39 barcode type.
 *
 * @property regexFilter Regex filter. The default value is an empty string.
 *
 * @property minimumSizeScore Minimum size score. The default value is 0.0.
 *
 * @property addAdditionalQuietZone Whether an additional quiet zone is added. The default value is false.
 *
 * @property minimum1DQuietZoneSize Minimum 1D quiet zone size. The default value is 6.
 *
 * @property stripCheckDigits Whether check digits are stripped. The default value is false.
 *
 * @property minimumTextLength Minimum text length. The default value is 1.
 *
 * @property maximumTextLength Maximum text length. The default value is 0.
 *
 * @property code32 Whether Code32 is enabled. The default value is false.
 *
 * @property code39 Whether Code39 is enabled. The default value is true.
 *
 * @property pzn8 Whether PZN8 is enabled. The default value is true.
 *
 * @property pzn7 Whether PZN7 is enabled. The default value is true.
 *
 * @property tryCode39ExtendedMode Whether the Code39 extended mode is tried. The default value is false.
 *
 * @property useCode39CheckDigit Whether the Code39 check digit is used. The default value is false.
 */
data class BarcodeFormatCode39Configuration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    override var minimum1DQuietZoneSize: Int = 6,
    var stripCheckDigits: Boolean = false,
    var minimumTextLength: Int = 1,
    var maximumTextLength: Int = 0,
    var code32: Boolean = false,
    var code39: Boolean = true,
    var pzn7: Boolean = true,
    var pzn8: Boolean = true,
    var tryCode39ExtendedMode: Boolean = false,
    var useCode39CheckDigit: Boolean = false): BarcodeFormatOneDConfigurationBase(), Parcelable {

    /**
     * The same string is passed as the type tag in toJson, so keep the two identical.
     */
    override val _type: String = "BarcodeFormatCode39Configuration"

    /**
     * Goes through the map constructor, so defaults and cast rules are shared with it.
     */
    constructor(json: JSONObject): this(JsonMapConverter.toMap(json)) {
    }

    /**
     * A missing key falls back to the same default as the primary constructor, so an empty map
     * yields default_(). A key that is present with the wrong type throws ClassCastException.
     */
    constructor(source: kotlin.collections.Map<String, Any>): this(
        if (source.containsKey("regexFilter")) {
            source["regexFilter"] as String
        } else {
            ""
            },
        if (source.containsKey("minimumSizeScore")) {
        (source["minimumSizeScore"] as Number).toDouble()
        } else {
        0.0
        },
        if (source.containsKey("addAdditionalQuietZone")) {
        source["addAdditionalQuietZone"] as Boolean
        } else {
        false
        },
        if (source.containsKey("minimum1DQuietZoneSize")) {
        (source["minimum1DQuietZoneSize"] as Number).toInt()
        } else {
        6
        },
        if (source.containsKey("stripCheckDigits")) {
        source["stripCheckDigits"] as Boolean
        } else {
        false
        },
        if (source.containsKey("minimumTextLength")) {
        (source["minimumTextLength"] as Number).toInt()
        } else {
        1
        },
        if (source.containsKey("maximumTextLength")) {
        (source["maximumTextLength"] as Number).toInt()
        } else {
        0
        },
        if (source.containsKey("code32")) {
        source["code32"] as Boolean
        } else {
        false
        },
        if (source.containsKey("code39")) {
        source["code39"] as Boolean
        } else {
        true
        },
        if (source.containsKey("pzn7")) {
        source["pzn7"] as Boolean
        } else {
        true
        },
        if (source.containsKey("pzn8")) {
        source["pzn8"] as Boolean
        } else {
        true
        },
        if (source.containsKey("tryCode39ExtendedMode")) {
        source["tryCode39ExtendedMode"] as Boolean
        } else {
        false
        },
        if (source.containsKey("useCode39CheckDigit")) {
        source["useCode39CheckDigit"] as Boolean
        } else {
        false
    })
    {
    }

    override fun clone(): BarcodeFormatCode39Configuration {
        // Passes every field positionally. It must be extended whenever a constructor parameter is
        // added, or the copy silently reverts that field to its default.
        return BarcodeFormatCode39Configuration(this.regexFilter, this.minimumSizeScore, this.addAdditionalQuietZone, this.minimum1DQuietZoneSize, this.stripCheckDigits, this.minimumTextLength, this.maximumTextLength, this.code32, this.code39, this.pzn7, this.pzn8, this.tryCode39ExtendedMode, this.useCode39CheckDigit)
    }

    /**
     * Writes every field under the same key the map constructor reads, so toJson output can be fed
     * back into the JSON constructor.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JsonObjectFactory.create(config, "config", "_type", "BarcodeFormatCode39Configuration")
        json.put("regexFilter", this.regexFilter)
        json.put("minimumSizeScore", this.minimumSizeScore)
        json.put("addAdditionalQuietZone", this.addAdditionalQuietZone)
        json.put("minimum1DQuietZoneSize", this.minimum1DQuietZoneSize)
        json.put("stripCheckDigits", this.stripCheckDigits)
        json.put("minimumTextLength", this.minimumTextLength)
        json.put("maximumTextLength", this.maximumTextLength)
        json.put("code32", this.code32)
        json.put("code39", this.code39)
        json.put("pzn7", this.pzn7)
        json.put("pzn8", this.pzn8)
        json.put("tryCode39ExtendedMode", this.tryCode39ExtendedMode)
        json.put("useCode39CheckDigit", this.useCode39CheckDigit)
        return json
        }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, with each Boolean stored as 1 or 0.
     * createFromParcel reads them back positionally, so any new field must be added at the same
     * position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.regexFilter)
        dest.writeDouble(this.minimumSizeScore)
        dest.writeInt(if (this.addAdditionalQuietZone) 1 else 0)
        dest.writeInt(this.minimum1DQuietZoneSize)
        dest.writeInt(if (this.stripCheckDigits) 1 else 0)
        dest.writeInt(this.minimumTextLength)
        dest.writeInt(this.maximumTextLength)
        dest.writeInt(if (this.code32) 1 else 0)
        dest.writeInt(if (this.code39) 1 else 0)
        dest.writeInt(if (this.pzn7) 1 else 0)
        dest.writeInt(if (this.pzn8) 1 else 0)
        dest.writeInt(if (this.tryCode39ExtendedMode) 1 else 0)
        dest.writeInt(if (this.useCode39CheckDigit) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFormatCode39Configuration> = Creator()

        @JvmStatic
        fun default_(): BarcodeFormatCode39Configuration {
            // Builds a fresh instance on each call, so callers may mutate the result without
            // affecting others.
            return BarcodeFormatCode39Configuration()
        }
    }

    class Creator: Parcelable.Creator<BarcodeFormatCode39Configuration> {
        override fun createFromParcel(source: Parcel): BarcodeFormatCode39Configuration {
            // Arguments are read in exactly the order writeToParcel wrote them. Any non-zero Int
            // becomes true. The !! relies on regexFilter being non-null when written.
            return BarcodeFormatCode39Configuration(source.readString()!!, source.readDouble(), source.readInt() != 0, source.readInt(), source.readInt() != 0, source.readInt(), source.readInt(), source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<BarcodeFormatCode39Configuration?> {
            return arrayOfNulls(size)
        }
    }
}
