/*
 * Holds a document field's names plus an optional common type and list index, and converts it to
 * and from a JSON object (read via a string-keyed map) and an Android Parcel. Absent optionals are
 * JSONObject.NULL in JSON and a 0 flag in the parcel.
 */
package io.gallero.sdk.genericdocument.entity

import android.os.Parcel
import android.os.Parcelable
import json.JsonObjectFactory
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

@ApiModel
data class FieldType(
    val name: String,
    val fullName: String,
    val normalizedName: String,
    val commonType: CommonFieldType?,
    val listIndex: Int? = null,
) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FieldType> = Creator()
    }

    internal constructor(source: Map<String, Any?>) : this(
        name = source.getValue("name") as String,
        fullName = source.getValue("fullName") as String,
        normalizedName = source.getValue("normalizedName") as String,
        commonType = kotlin.runCatching {
            if (source.getValue("commonType") != JSONObject.NULL) {
                CommonFieldType.fromJson(source.getValue("commonType") as String)
            } else {
                null
            }
        }.getOrNull(),
        listIndex = if (source.containsKey("listIndex") && source["listIndex"] != JSONObject.NULL) (source["listIndex"] as Number).toInt() else null,
    )

    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JsonObjectFactory.create(config).apply {
            put("name", name)
            put("fullName", fullName)
            put("normalizedName", normalizedName)
            put("commonType", commonType?.toJson() ?: JSONObject.NULL)
            put("listIndex", listIndex ?: JSONObject.NULL)
        }

    internal fun clone() = FieldType(
        name = this.name,
        fullName = this.fullName,
        normalizedName = this.normalizedName,
        commonType = this.commonType,
        listIndex = this.listIndex,
    )

    class Creator : Parcelable.Creator<FieldType> {
        override fun createFromParcel(parcel: Parcel) = FieldType(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else CommonFieldType.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else parcel.readInt(),
        )

        override fun newArray(size: Int): Array<FieldType?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    // Each optional value is preceded by 0 (absent) or 1 (present).
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes must match the order createFromParcel reads: three strings, then flag and value
        // for commonType, then for listIndex; e.g. listIndex 3 is written as 1 then 3.
        out.writeString(name)
        out.writeString(fullName)
        out.writeString(normalizedName)
        if (commonType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(commonType.name)
        }
        if (listIndex == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(listIndex)
        }
    }   }
