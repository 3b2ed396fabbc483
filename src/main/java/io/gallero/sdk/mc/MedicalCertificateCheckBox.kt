/*
 * Holds one recognized check box from a medical certificate: its kind, whether it is ticked, how
 * confident that reading is, and its outline as points. It can be built from a key-value map, from
 * a JSONObject routed through that map, or from a Parcel. toJson writes the keys the map
 * constructor reads, and writeToParcel writes fields in the order createFromParcel reads them.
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
data class MedicalCertificateCheckBox(
  val type: MedicalCertificateCheckBoxType = MedicalCertificateCheckBoxType.UNKNOWN,
  val checked: Boolean = false,
  val checkedConfidence: Double = 0.0,
  val quad: List<PointF>
) : android.os.Parcelable {

  /**
   * Absent optional keys take the defaults, but a key holding null or a wrongly typed value fails
   * its cast. quad is required, so getValue throws if it is missing, and every point needs numeric
   * x and y.
   */
  constructor(source: Map<String, Any?>) : this(
    type = if (source.containsKey("type")) MedicalCertificateCheckBoxType.fromJson(source["type"] as String) else MedicalCertificateCheckBoxType.UNKNOWN,
    checked = if (source.containsKey("checked")) source["checked"] as Boolean else false,
    checkedConfidence = if (source.containsKey("checkedConfidence")) (source["checkedConfidence"] as Number).toDouble() else 0.0,
    quad = (source.getValue("quad") as List<Map<String, Any?>>).map { PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }.toList()
  )

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  @Throws(JSONException::class)
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
    val json = JSONObject()
    // The type is written by its constant name, which fromJson maps back to the same constant.
    json.put("type", this.type.toJson())
    json.put("checked", this.checked)
    json.put("checkedConfidence", this.checkedConfidence)
    json.put("quad", JSONArray().apply {
        for (point in this@MedicalCertificateCheckBox.quad) {
            put(JSONObject().put("x", point.x).put("y", point.y))
        }
    })
    return json
  }

  /**
   * Fresh PointF objects are made because PointF is mutable, so the copy's points change
   * independently. The other fields are immutable and are shared.
   */
  fun deepCopy(): MedicalCertificateCheckBox {
     return MedicalCertificateCheckBox(
       type = this.type,
       checked = this.checked,
       checkedConfidence = this.checkedConfidence,
       quad = this.quad.map { PointF(it.x, it.y) }
     )
  }

  override fun describeContents(): Int = 0

  /**
   * The order here must match createFromParcel exactly. checked is stored as 1 or 0, and the point
   * count comes before the points.
   */
  override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
    parcel.writeString(this.type.name)
    parcel.writeInt(if (this.checked) 1 else 0)
    parcel.writeDouble(this.checkedConfidence)
    parcel.writeInt(this.quad.size)
    for (item in this.quad) {
        parcel.writeParcelable(item, flags)
    }
  }

  companion object CREATOR : android.os.Parcelable.Creator<MedicalCertificateCheckBox> {
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: android.os.Parcel): MedicalCertificateCheckBox {
      // valueOf throws for a name that is not a constant. Any non-zero int reads back as checked.
      return MedicalCertificateCheckBox(
          type = MedicalCertificateCheckBoxType.valueOf(parcel.readString()!!),
          checked = parcel.readInt() != 0,
          checkedConfidence = parcel.readDouble(),
          // Points are read as written; entries are not checked for null
          quad = mutableListOf<PointF?>().apply {
              val size = parcel.readInt()
              for (i in 0 until size) {
                  add(parcel.readParcelable(MedicalCertificateCheckBox::class.java.classLoader))
              }
          } as List<PointF>
      )
    }

    override fun newArray(size: Int): Array<MedicalCertificateCheckBox?> {
      return arrayOfNulls(size)
    }
  }

}
