/*
 * Holds one recognized date field from a medical certificate: its outline as points, the
 * interpreted value, the raw recognized text, its date type and a recognition confidence. It can
 * be built from a key-value map, from a JSONObject routed through that map, or from a Parcel. It
 * is written back to JSON with the same keys, or to a Parcel in the field order its CREATOR reads.
 */
package io.gallero.sdk.mc

import android.graphics.PointF
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@ApiModel
data class MedicalCertificateDateRecord(
  val quad: List<PointF>,
  val value: String = "",
  val rawString: String = "",
  val type: MedicalCertificateDateRecordType = MedicalCertificateDateRecordType.UNDEFINED,
  val recognitionConfidence: Double = 0.0
) : android.os.Parcelable {

  /**
   * Only quad is required, and getValue throws if it is absent. Missing optional keys use the
   * defaults, while a present key holding null or the wrong type fails its cast.
   */
  constructor(source: Map<String, Any?>) : this(
    quad = (source.getValue("quad") as List<Map<String, Any?>>).map { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }.toList(),
    value = if (source.containsKey("value")) source["value"] as String else "",
    rawString = if (source.containsKey("rawString")) source["rawString"] as String else "",
    type = if (source.containsKey("type")) MedicalCertificateDateRecordType.fromJson(source["type"] as String) else MedicalCertificateDateRecordType.UNDEFINED,
    recognitionConfidence = if (source.containsKey("recognitionConfidence")) (source["recognitionConfidence"] as Number).toDouble() else 0.0
  )

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  @Throws(JSONException::class)
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
    val json = JSONObject()
    // Each point becomes an object with x and y keys, the shape the map constructor reads back,
    // and list order is kept.
    json.put("quad", JSONArray().apply {
        for (point in this@MedicalCertificateDateRecord.quad) {
            put(JSONObject().put("x", point.x).put("y", point.y))
        }
    })
    json.put("value", this.value)
    json.put("rawString", this.rawString)
    json.put("type", this.type.toJson())
    json.put("recognitionConfidence", this.recognitionConfidence)
    return json
  }

  /**
   * Each PointF is copied because PointF is mutable. The strings, the enum and the Double are
   * immutable and can be shared.
   */
  fun deepCopy(): MedicalCertificateDateRecord {
     return MedicalCertificateDateRecord(
       quad = this.quad.map { PointF(it.x, it.y) },
       value = this.value,
       rawString = this.rawString,
       type = this.type,
       recognitionConfidence = this.recognitionConfidence
     )
  }

  override fun describeContents(): Int = 0

  /**
   * Unlike the check box class, quad is written first, preceded by its count. createFromParcel
   * must read in this same order, or every later field shifts.
   */
  override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
    parcel.writeInt(this.quad.size)
    for (item in this.quad) {
        parcel.writeParcelable(item, flags)
    }
    parcel.writeString(this.value)
    parcel.writeString(this.rawString)
    parcel.writeString(this.type.name)
    parcel.writeDouble(this.recognitionConfidence)
  }

  companion object CREATOR : android.os.Parcelable.Creator<MedicalCertificateDateRecord> {
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: android.os.Parcel): MedicalCertificateDateRecord {
      // value and rawString are always written as non-null strings, so the !! assertions hold for
      // parcels produced by writeToParcel. A type name that is not a constant makes valueOf throw.
      return MedicalCertificateDateRecord(
          // Points are read as written; entries are not checked for null
          quad = mutableListOf<PointF?>().apply {
              val size = parcel.readInt()
              for (i in 0 until size) {
                  add(parcel.readParcelable(MedicalCertificateDateRecord::class.java.classLoader))
              }
          } as List<PointF>,
          value = parcel.readString()!!,
          rawString = parcel.readString()!!,
          type = MedicalCertificateDateRecordType.valueOf(parcel.readString()!!),
          recognitionConfidence = parcel.readDouble()
      )
    }

    override fun newArray(size: Int): Array<MedicalCertificateDateRecord?> {
      return arrayOfNulls(size)
    }
  }

}
