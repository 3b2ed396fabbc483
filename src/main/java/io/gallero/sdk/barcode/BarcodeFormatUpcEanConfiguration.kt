package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject
import factory.DefaultFactory
import json.JsonMapConverter

/**
 * Barcode UPC/EAN specific configuration.
 * @property regexFilter
 * Use this property to define a string regular expression of expected barcode formats.
 * For example with a value of "^EAN$" we will filter out every barcode
 * which is not an EAN barcode.
 * @property minimumSizeScore
 * Use this property to define a parameter which determines the minimum size of the barcode in relation to the image size
 * to be recognized.
 * @property addAdditionalQuietZone
 * If this property is set to 'true' we try to add an additional quiet zone to the image if
 * the barcode got detected near the edges of the image. The
 * barcode needs a certain quiet zone to be recognized properly.
 * @property minimum1DQuietZoneSize
 * The minimum free space on the left and right side of the barcode
 * in relation to most narrow bar. Often referred to as quiet zone.
 * The default value is 6.
 * @property stripCheckDigits
 * If GALLERO_UPC_A or GALLERO_EAN_13 barcode is detected, remove
 * the leading "0" character which is used in GALLERO_UPC_A for
 * consistency with GALLERO_EAN_13.
 * @property ean8
 * The GALLERO_EAN_8 format is enabled by default and can be enabled here.
 * @property ean13
 * The GALLERO_EAN_13 format is enabled by default and can be enabled here.
 * @property upca
 * The GALLERO_UPC_A format is enabled by default and can be enabled here.
 * @property upce
 * The GALLERO_UPC_E format is enabled by default and can be enabled here.
 * @property extensions
 * Specify GS1 extension usage.
 */

@ApiModel
public data class BarcodeFormatUpcEanConfiguration public constructor(
    override public var regexFilter: String = "",
    override public var minimumSizeScore: Double = 0.0,
    override public var addAdditionalQuietZone: Boolean = false,
    override public var minimum1DQuietZoneSize: Int = 6,
    public var stripCheckDigits: Boolean = false,
    public var ean8: Boolean = true,
    public var ean13: Boolean = true,
    public var upca: Boolean = true,
    public var upce: Boolean = true,
    public var extensions: UpcEanExtensionBehavior = UpcEanExtensionBehavior.ALLOW_ANY,
) : BarcodeFormatOneDConfigurationBase(), Parcelable {

  @get:JvmSynthetic public override val _type: String = "BarcodeFormatUpcEanConfiguration"

  @Throws(JSONException::class)
  public override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
    // This literal must stay equal to _type, because the JSON carries the type name.
    put("_type", "BarcodeFormatUpcEanConfiguration")
    put("regexFilter", this@BarcodeFormatUpcEanConfiguration.regexFilter)
    put("minimumSizeScore", this@BarcodeFormatUpcEanConfiguration.minimumSizeScore)
    put("addAdditionalQuietZone", this@BarcodeFormatUpcEanConfiguration.addAdditionalQuietZone)
    put("minimum1DQuietZoneSize", this@BarcodeFormatUpcEanConfiguration.minimum1DQuietZoneSize)
    put("stripCheckDigits", this@BarcodeFormatUpcEanConfiguration.stripCheckDigits)
    put("ean8", this@BarcodeFormatUpcEanConfiguration.ean8)
    put("ean13", this@BarcodeFormatUpcEanConfiguration.ean13)
    put("upca", this@BarcodeFormatUpcEanConfiguration.upca)
    put("upce", this@BarcodeFormatUpcEanConfiguration.upce)
    put("extensions", this@BarcodeFormatUpcEanConfiguration.extensions.toJson())
  }

  /**
   * A missing key falls back to the same default as the primary constructor. A key that is present
   * but null, or has the wrong type, throws a ClassCastException or NullPointerException. Numbers
   * are accepted as any Number, so an integer JSON value such as 1 becomes 1.0.
   * minimum1DQuietZoneSize truncates, so 6.9 becomes 6.
   */
  public constructor(source: Map<String, Any?>) : this(
    if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
    if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
    if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
    if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
    if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false,
    if (source.containsKey("ean8")) source["ean8"] as Boolean else true,
    if (source.containsKey("ean13")) source["ean13"] as Boolean else true,
    if (source.containsKey("upca")) source["upca"] as Boolean else true,
    if (source.containsKey("upce")) source["upce"] as Boolean else true,
    if (source.containsKey("extensions")) UpcEanExtensionBehavior.fromJson(source["extensions"] as String)
        else UpcEanExtensionBehavior.ALLOW_ANY,
  )

  @Throws(JSONException::class)
  public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Arguments are positional and must follow the primary constructor's order. The enum value is
   * shared rather than copied.
   */
  public override fun clone(): BarcodeFormatUpcEanConfiguration = BarcodeFormatUpcEanConfiguration(
    regexFilter, minimumSizeScore, addAdditionalQuietZone, minimum1DQuietZoneSize,
    stripCheckDigits, ean8, ean13, upca, upce, extensions
  )

  /**
   * Hashes the same ten fields that equals compares, folding each one in with a factor of 31. Keep
   * both lists in step when adding a field.
   */
  public override fun hashCode(): Int {
    var result = regexFilter.hashCode()
    result = result * 31 + minimumSizeScore.hashCode()
    result = result * 31 + addAdditionalQuietZone.hashCode()
    result = result * 31 + minimum1DQuietZoneSize.hashCode()
    result = result * 31 + stripCheckDigits.hashCode()
    result = result * 31 + ean8.hashCode()
    result = result * 31 + ean13.hashCode()
    result = result * 31 + upca.hashCode()
    result = result * 31 + upce.hashCode()
    return result * 31 + extensions.hashCode()
  }

  /**
   * The parcel holds no file descriptors, so no content flags are reported.
   */
  public override fun describeContents(): Int = 0

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BarcodeFormatUpcEanConfiguration) return false
    if (regexFilter != other.regexFilter) return false
    // compareTo is used instead of ==, so two NaN scores count as equal and 0.0 differs from -0.0.
    // This agrees with Double.hashCode in hashCode, which keeps equal objects at equal hashes.
    if (minimumSizeScore.compareTo(other.minimumSizeScore) != 0) return false
    if (addAdditionalQuietZone != other.addAdditionalQuietZone) return false
    if (minimum1DQuietZoneSize != other.minimum1DQuietZoneSize) return false
    if (stripCheckDigits != other.stripCheckDigits) return false
    if (ean8 != other.ean8) return false
    if (ean13 != other.ean13) return false
    if (upca != other.upca) return false
    if (upce != other.upce) return false
    if (extensions != other.extensions) return false
    return true
  }

  public override fun toString(): String =
      "BarcodeFormatUpcEanConfiguration(regexFilter=$regexFilter, minimumSizeScore=$minimumSizeScore" +
      ", addAdditionalQuietZone=$addAdditionalQuietZone, minimum1DQuietZoneSize=$minimum1DQuietZoneSize" +
      ", stripCheckDigits=$stripCheckDigits, ean8=$ean8, ean13=$ean13, upca=$upca, upce=$upce" +
      ", extensions=$extensions)"

  public override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(this@BarcodeFormatUpcEanConfiguration.regexFilter)
    out.writeDouble(this@BarcodeFormatUpcEanConfiguration.minimumSizeScore)
    // Each Boolean is written as an int, 1 or 0; createFromParcel treats any non-zero value as
    // true.
    out.writeInt(if (this@BarcodeFormatUpcEanConfiguration.addAdditionalQuietZone) 1 else 0)
    out.writeInt(this@BarcodeFormatUpcEanConfiguration.minimum1DQuietZoneSize)
    out.writeInt(if (this@BarcodeFormatUpcEanConfiguration.stripCheckDigits) 1 else 0)
    out.writeInt(if (this@BarcodeFormatUpcEanConfiguration.ean8) 1 else 0)
    out.writeInt(if (this@BarcodeFormatUpcEanConfiguration.ean13) 1 else 0)
    out.writeInt(if (this@BarcodeFormatUpcEanConfiguration.upca) 1 else 0)
    out.writeInt(if (this@BarcodeFormatUpcEanConfiguration.upce) 1 else 0)
    // The enum is parcelled by its constant name and read back with valueOf, unlike JSON, which
    // uses toJson/fromJson. Renaming a constant makes older parcels fail with
    // IllegalArgumentException.
    out.writeString(this@BarcodeFormatUpcEanConfiguration.extensions.name)
  }

  public companion object {
    @JvmField public val CREATOR: Parcelable.Creator<BarcodeFormatUpcEanConfiguration> = object : Parcelable.Creator<BarcodeFormatUpcEanConfiguration> {
      // Reads must run in exactly the order writeToParcel writes: one string, one double, eight
      // ints, then the extensions name. Kotlin evaluates the arguments left to right, so adding or
      // moving a field means changing both methods the same way.
      public override fun createFromParcel(parcel: Parcel): BarcodeFormatUpcEanConfiguration =
          BarcodeFormatUpcEanConfiguration(parcel.readString()!!, parcel.readDouble(), parcel.readInt() != 0, parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, UpcEanExtensionBehavior.valueOf(parcel.readString()!!))

      public override fun newArray(size: Int): Array<BarcodeFormatUpcEanConfiguration?> =
          arrayOfNulls(size)
    }

    /**
     * Gives the same values as the no-argument constructor: all four formats enabled, ALLOW_ANY
     * extensions, and a quiet zone of 6.
     */
    @JvmStatic
    @DefaultFactory
    public fun default(): BarcodeFormatUpcEanConfiguration = BarcodeFormatUpcEanConfiguration()
  }
}
