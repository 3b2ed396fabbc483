/*
 * Holds QR-family scanning options and converts them between a key/value map or JSONObject, a
 * JSONObject written by toJson, and an Android Parcel. All three forms carry the same eight
 * fields, so a new field must be added to the primary constructor, the map constructor, toJson,
 * clone, writeToParcel and createFromParcel together. default() gives the primary constructor's
 * values.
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
data class BarcodeFormatQrCodeConfiguration(
    override var regexFilter: String = "",
    override var minimumSizeScore: Double = 0.0,
    override var addAdditionalQuietZone: Boolean = false,
    /**
     * How GS1 data in the barcode is handled.
     *
     */
    var gs1Handling: Gs1Handling = Gs1Handling.PARSE,
    /**
     * For lower results in QR codes with non-standard/oriented finder patterns.
     *
     */
    var strictMode: Boolean = true,
    /**
     * Scans QR codes.
     *
     */
    var qr: Boolean = true,
    /**
     * Scans Micro QR codes.
     *
     */
    var microQr: Boolean = false,
    /**
     * Scans Rectilinear (Rectangular) QR codes (rMQRs).
     *
     */
    var rmqr: Boolean = false
) : BarcodeFormatTwoDConfigurationBase(), Parcelable {

  override val _type: String = "BarcodeFormatQRCodeConfiguration"

  /**
   * An absent key falls back to the primary constructor's default, but a present key is cast
   * directly, so a key holding null or a value of another type throws. minimumSizeScore goes
   * through Number, so an integer 1 becomes 1.0.
   */
  @Suppress("UNCHECKED_CAST")
  constructor(source: Map<String, Any?>) :
      this(
          regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
          minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
          addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
          gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.PARSE,
          strictMode = if (source.containsKey("strictMode")) source["strictMode"] as Boolean else true,
          qr = if (source.containsKey("qr")) source["qr"] as Boolean else true,
          microQr = if (source.containsKey("microQr")) source["microQr"] as Boolean else false,
          rmqr = if (source.containsKey("rmqr")) source["rmqr"] as Boolean else false)

  /**
   * Flattens the JSON to a map and reuses the map constructor's default-and-cast rules.
   */
  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Writes each field under the same key the map constructor reads, with gs1Handling in its toJson
   * form.
   */
  @Throws(JSONException::class)
  override fun toJson(configuration: ToJsonConfiguration): JSONObject {

    val obj = JsonObjectFactory.create(configuration, "config", "_type", "BarcodeFormatQRCodeConfiguration")
    obj.put("regexFilter", this.regexFilter)
    obj.put("minimumSizeScore", this.minimumSizeScore)
    obj.put("addAdditionalQuietZone", this.addAdditionalQuietZone)
    obj.put("gs1Handling", this.gs1Handling.toJson())
    obj.put("strictMode", this.strictMode)
    obj.put("qr", this.qr)
    obj.put("microQr", this.microQr)
    obj.put("rmqr", this.rmqr)

    return obj
  }

  /**
   * Every field is a string, number, boolean or enum constant, so the copy shares no mutable state
   * with this instance.
   */
  override fun clone(): BarcodeFormatQrCodeConfiguration {
    return BarcodeFormatQrCodeConfiguration(
        regexFilter = this.regexFilter,
        minimumSizeScore = this.minimumSizeScore,
        addAdditionalQuietZone = this.addAdditionalQuietZone,
        gs1Handling = this.gs1Handling,
        strictMode = this.strictMode,
        qr = this.qr,
        microQr = this.microQr,
        rmqr = this.rmqr)
  }

  override fun describeContents() = 0
  /**
   * A Parcel is read by position, so this order must match createFromParcel; booleans are written
   * as 1 or 0 and the enum by its name.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(this.regexFilter)
    out.writeDouble(this.minimumSizeScore)
    out.writeInt(if (this.addAdditionalQuietZone) 1 else 0)
    out.writeString(this.gs1Handling.name)
    out.writeInt(if (this.strictMode) 1 else 0)
    out.writeInt(if (this.qr) 1 else 0)
    out.writeInt(if (this.microQr) 1 else 0)
    out.writeInt(if (this.rmqr) 1 else 0)
  }

  class Creator : Parcelable.Creator<BarcodeFormatQrCodeConfiguration> {
    /**
     * Reads in write order, treating any non-zero int as true; valueOf throws if the stored name
     * is not a Gs1Handling constant.
     */
    override fun createFromParcel(parcel: Parcel) = BarcodeFormatQrCodeConfiguration(
        regexFilter = parcel.readString()!!,
        minimumSizeScore = parcel.readDouble(),
        addAdditionalQuietZone = parcel.readInt() != 0,
        gs1Handling = Gs1Handling.valueOf(parcel.readString()!!),
        strictMode = parcel.readInt() != 0,
        qr = parcel.readInt() != 0,
        microQr = parcel.readInt() != 0,
        rmqr = parcel.readInt() != 0)

    override fun newArray(size: Int) = arrayOfNulls<BarcodeFormatQrCodeConfiguration>(size)
  }

  companion object {
    @JvmField
    val CREATOR = Creator()

    /**
     * Plain QR only, strict mode, GS1 parsing, no regex filter, score 0.0 and no extra quiet zone.
     */
    @DefaultFactory
    @JvmStatic
    fun default() = BarcodeFormatQrCodeConfiguration()
  }
}
