/*
 * Holds one parsed reading of a field value, a format tag plus its string, and converts it to and
 * from a JSON map, a JSONObject and a Parcel.
 */
package io.gallero.sdk.genericdocument.entity

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONObject

@ApiModel
data class FieldParsedData(
    val type: FieldDataFormat,
    val value: String
) : Parcelable {

    /**
     * Both keys are required; a missing key throws NoSuchElementException, and an unknown type
     * name throws from valueOf.
     */
    constructor(source: Map<String, Any?>) : this(
        FieldDataFormat.fromJson(source.getValue("type") as String),
        source.getValue("value") as String
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun clone(): FieldParsedData = FieldParsedData(
        type = this.type,
        value = this.value
    )

    fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()):
        JSONObject = JSONObject().also { json ->
            json.put("type", this.type.toJson())
            json.put("value", this.value)
        }

    override fun describeContents(): Int = 0

    /**
     * Writes the format name and then the value; createFromParcel reads them in that order and
     * requires both to be non-null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
        out.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<FieldParsedData> {
        override fun createFromParcel(`in`: Parcel): FieldParsedData = FieldParsedData(
            type = FieldDataFormat.valueOf(`in`.readString()!!),
            value = `in`.readString()!!
        )

        override fun newArray(size: Int): Array<FieldParsedData?> = arrayOfNulls(size)
    }
}
