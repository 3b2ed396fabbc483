/*
 * Holds the Codabar settings of a one-dimensional barcode format configuration and converts them
 * between a string-keyed map or JSONObject, an outgoing JSONObject, and an Android Parcel. Values
 * come in through the primary constructor, the map constructor (which the JSONObject constructor
 * feeds through JsonMapConverter), or the parcel Creator. They go out through toJson and
 * writeToParcel. The parcel write and read must handle the seven fields in the same order and
 * types. equals, hashCode, clone and toString all cover the same seven fields, so a new field has
 * to be added to each of them.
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
data class BarcodeFormatCodabarConfiguration(
   override var regexFilter: String = "",
   override var minimumSizeScore: Double = 0.0,
   override var addAdditionalQuietZone: Boolean = false,
   override var minimum1DQuietZoneSize: Int = 6,
   var minimumTextLength: Int = 1,
   var maximumTextLength: Int = 0,
   var returnStartEnd: Boolean = false
) : BarcodeFormatOneDConfigurationBase(), Parcelable {

   /**
    * Each absent key falls back to the same default as the primary constructor. Numbers are cast
    * to Number first, so a JSON 6 or 6.0 both convert. A key that is present but holds a value of
    * another type makes the cast throw instead of falling back.
    */
   constructor(source: Map<String, Any>) : this(
      regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
      minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
      addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
      minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
      minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 1,
      maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
      returnStartEnd = if (source.containsKey("returnStartEnd")) source["returnStartEnd"] as Boolean else false
   )

   @Throws(JSONException::class)
   constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

   override val _type = "BarcodeFormatCodabarConfiguration"

   /**
    * The copy is built from the current values. Every field is a primitive or a String, so the
    * clone and the original share nothing that can be changed.
    */
   override fun clone(): BarcodeFormatCodabarConfiguration =
      BarcodeFormatCodabarConfiguration(
         regexFilter = regexFilter,
         minimumSizeScore = minimumSizeScore,
         addAdditionalQuietZone = addAdditionalQuietZone,
         minimum1DQuietZoneSize = minimum1DQuietZoneSize,
         minimumTextLength = minimumTextLength,
         maximumTextLength = maximumTextLength,
         returnStartEnd = returnStartEnd
      )

   @Throws(JSONException::class)
   override fun toJson(configuration: ToJsonConfiguration): JSONObject {
      // JsonObjectFactory supplies the starting object and is given the configuration plus the
      // "_type" key and this class's name. Each field is then written under the same key the map
      // constructor reads back.
      val json = JsonObjectFactory.create(
         configuration,
         "config",
         "_type",
         "BarcodeFormatCodabarConfiguration"
      )
      json.put("regexFilter", regexFilter)
      json.put("minimumSizeScore", minimumSizeScore)
      json.put("addAdditionalQuietZone", addAdditionalQuietZone)
      json.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
      json.put("minimumTextLength", minimumTextLength)
      json.put("maximumTextLength", maximumTextLength)
      json.put("returnStartEnd", returnStartEnd)
      return json
   }

   override fun hashCode(): Int {
      // Folds the same seven fields that equals compares, using a multiplier of 31, so equal
      // objects get equal hashes.
      var result = regexFilter.hashCode()
      result = 31 * result + minimumSizeScore.hashCode()
      result = 31 * result + addAdditionalQuietZone.hashCode()
      result = 31 * result + minimum1DQuietZoneSize.hashCode()
      result = 31 * result + minimumTextLength.hashCode()
      result = 31 * result + maximumTextLength.hashCode()
      result = 31 * result + returnStartEnd.hashCode()
      return result
   }

   /**
    * Zero declares that the parcel holds no file descriptors.
    */
   override fun describeContents(): Int {
      return 0
   }

   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is BarcodeFormatCodabarConfiguration) return false

      if (regexFilter != other.regexFilter) return false
      // compareTo is used instead of != because it treats NaN as equal to NaN and 0.0 as different
      // from -0.0. This matches Double.hashCode, which keeps equals consistent with hashCode.
      if (minimumSizeScore.compareTo(other.minimumSizeScore) != 0) return false
      if (addAdditionalQuietZone != other.addAdditionalQuietZone) return false
      if (minimum1DQuietZoneSize != other.minimum1DQuietZoneSize) return false
      if (minimumTextLength != other.minimumTextLength) return false
      if (maximumTextLength != other.maximumTextLength) return false
      if (returnStartEnd != other.returnStartEnd) return false

      return true
   }

   override fun toString(): String {
      return "BarcodeFormatCodabarConfiguration(regexFilter=$regexFilter, " +
            "minimumSizeScore=$minimumSizeScore, " +
            "addAdditionalQuietZone=$addAdditionalQuietZone, " +
            "minimum1DQuietZoneSize=$minimum1DQuietZoneSize, " +
            "minimumTextLength=$minimumTextLength, " +
            "maximumTextLength=$maximumTextLength, " +
            "returnStartEnd=$returnStartEnd)"
   }

   /**
    * Booleans are written as the ints 1 and 0. Swapping two adjacent Int writes would still parse,
    * but it would silently put the values into the wrong fields on read.
    */
   override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeString(this.regexFilter)
      out.writeDouble(this.minimumSizeScore)
      out.writeInt(if (this.addAdditionalQuietZone) 1 else 0)
      out.writeInt(this.minimum1DQuietZoneSize)
      out.writeInt(this.minimumTextLength)
      out.writeInt(this.maximumTextLength)
      out.writeInt(if (this.returnStartEnd) 1 else 0)
   }

   companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<BarcodeFormatCodabarConfiguration> = Creator()

      @DefaultFactory
      @JvmStatic
      fun default(): BarcodeFormatCodabarConfiguration {
         // Returns the constructor defaults: an empty regexFilter, minimumSizeScore 0.0, a quiet
         // zone of 6, minimumTextLength 1 and maximumTextLength 0.
         return BarcodeFormatCodabarConfiguration()
      }
   }

   class Creator : Parcelable.Creator<BarcodeFormatCodabarConfiguration> {
      /**
       * Reads in exactly the order writeToParcel writes. Any nonzero int becomes true, and a null
       * string from readString makes the String cast throw.
       */
      override fun createFromParcel(parcel: Parcel): BarcodeFormatCodabarConfiguration =
         BarcodeFormatCodabarConfiguration(
            regexFilter = parcel.readString() as String,
            minimumSizeScore = parcel.readDouble(),
            addAdditionalQuietZone = parcel.readInt() != 0,
            minimum1DQuietZoneSize = parcel.readInt(),
            minimumTextLength = parcel.readInt(),
            maximumTextLength = parcel.readInt(),
            returnStartEnd = parcel.readInt() != 0
         )

      override fun newArray(size: Int): Array<BarcodeFormatCodabarConfiguration?> {
         return arrayOfNulls(size)
      }
   }
}
