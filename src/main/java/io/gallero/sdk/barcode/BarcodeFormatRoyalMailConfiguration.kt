/*
 * Holds Royal Mail four-state scanning options and converts them between a key/value map or
 * JSONObject, a JSONObject from toJson, and an Android Parcel, each carrying the same four fields.
 * A new field must be added to every one of these paths and to clone. default() returns the
 * primary constructor's values: no filter, score 0.0, no extra quiet zone, check digits kept.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject
import factory.DefaultFactory
import json.JsonObjectFactory

@ApiModel
data class BarcodeFormatRoyalMailConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    /**
     * If true, then the check digits will not be part of the recognized barcode string.
     *
     */
    var stripCheckDigits: Boolean = false
) : BarcodeFormatFourStateConfigurationBase(), Parcelable {

  override val _type: String = "BarcodeFormatRoyalMailConfiguration"

  /**
   * Missing keys take the primary constructor's defaults; present keys are cast directly, so a
   * null or wrongly typed value throws. A numeric score such as 2 arrives as 2.0 via Number.
   */
  @Suppress("UNCHECKED_CAST")
  constructor(source: Map<String, Any?>) :
      this(
          regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
          minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
          addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
          stripCheckDigits = if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false)

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Writes the four fields under the keys the map constructor reads.
   */
  @Throws(JSONException::class)
  override fun toJson(configuration: ToJsonConfiguration): JSONObject {

    val obj = JsonObjectFactory.create(configuration, "config", "_type", "BarcodeFormatRoyalMailConfiguration")
    obj.put("regexFilter", this.regexFilter)
    obj.put("minimumSizeScore", this.minimumSizeScore)
    obj.put("addAdditionalQuietZone", this.addAdditionalQuietZone)
    obj.put("stripCheckDigits", this.stripCheckDigits)

    return obj
  }

  /**
   * All fields are immutable values, so the copy is independent of this instance.
   */
  override fun clone(): BarcodeFormatRoyalMailConfiguration {
    return BarcodeFormatRoyalMailConfiguration(
        regexFilter = this.regexFilter,
        minimumSizeScore = this.minimumSizeScore,
        addAdditionalQuietZone = this.addAdditionalQuietZone,
        stripCheckDigits = this.stripCheckDigits)
  }

  override fun describeContents() = 0
  /**
   * Order must match createFromParcel, which reads positionally; booleans travel as 1 or 0.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(this.regexFilter)
    out.writeDouble(this.minimumSizeScore)
    out.writeInt(if (this.addAdditionalQuietZone) 1 else 0)
    out.writeInt(if (this.stripCheckDigits) 1 else 0)
  }

  class Creator : Parcelable.Creator<BarcodeFormatRoyalMailConfiguration> {
    /**
     * Any non-zero int reads as true.
     */
    override fun createFromParcel(parcel: Parcel) = BarcodeFormatRoyalMailConfiguration(
        regexFilter = parcel.readString()!!,
        minimumSizeScore = parcel.readDouble(),
        addAdditionalQuietZone = parcel.readInt() != 0,
        stripCheckDigits = parcel.readInt() != 0)

    override fun newArray(size: Int) = arrayOfNulls<BarcodeFormatRoyalMailConfiguration>(size)
  }

  companion object {
    /**
     * Static field Android uses to rebuild this type from a Parcel.
     */
    @JvmField
    val CREATOR = Creator()

    @DefaultFactory
    @JvmStatic
    fun default() = BarcodeFormatRoyalMailConfiguration()
  }
}
