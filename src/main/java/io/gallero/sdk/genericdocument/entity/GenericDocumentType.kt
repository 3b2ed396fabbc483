/*
 * Holds a document type's three names and optional list index, and converts it to and from a map
 * or JSON object, a Parcel, and a copy. The map constructor reads the same keys that toJson
 * writes, so a JSON round trip gives an equal value. writeToParcel and CREATOR must handle the
 * fields in the same order, with the index preceded by a presence flag.
 */
package io.gallero.sdk.genericdocument.entity

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.toMap

import annotations.ApiModel

import org.json.JSONObject

/**
 * Generic document type class.
 */
@ApiModel
public data class GenericDocumentType constructor(

    /**
     * Document type name.
     */
    public val name: String,

    /**
     * Document type full name.
     */
    public val fullName: String,

    /**
     * Document type normalized name.
     */
    public val normalizedName: String,

    /**
     * List index of the document type.
     */
    public val listIndex: Int? = null
) : Parcelable {

    /**
     * The three name keys are required: getValue throws when one is missing, and the cast fails on
     * a non-string. listIndex becomes null when its key is missing or holds JSONObject.NULL, and
     * any Number is narrowed to Int, so 3.7 gives 3.
     */
    public constructor(source: Map<String, Any?>) : this(
        source.getValue("name") as String,
        source.getValue("fullName") as String,
        source.getValue("normalizedName") as String,
        if (source.containsKey("listIndex") && source["listIndex"] != JSONObject.NULL) (source["listIndex"] as Number).toInt() else null
    )

    /**
     * Constructor for JSON object
     */
    public constructor(json: JSONObject) : this(json.toMap())

    /**
     * Builds a new instance with the same field values; the strings are shared references rather
     * than new copies.
     */
    public fun duplicate(): GenericDocumentType = GenericDocumentType(
        this.name,
        this.fullName,
        this.normalizedName,
        this.listIndex?.toInt()
    )

    /**
     * config is not read. listIndex is always written, as JSONObject.NULL when absent, so the map
     * constructor reads it back as null.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("fullName", fullName)
        json.put("normalizedName", normalizedName)
        json.put("listIndex", listIndex ?: JSONObject.NULL)
        return json
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<GenericDocumentType> =
            object : Parcelable.Creator<GenericDocumentType> {

                // Reads in the order writeToParcel writes: three strings, then a flag. A flag of 0
                // means there is no index; any other flag means the next int is the index.
                override fun createFromParcel(input: Parcel): GenericDocumentType =
                    GenericDocumentType(
                        input.readString()!!,
                        input.readString()!!,
                        input.readString()!!,
                        if (input.readInt() == 0) null else input.readInt()
                    )

                override fun newArray(size: Int): Array<GenericDocumentType?> = arrayOfNulls(size)

            }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(fullName)
        out.writeString(normalizedName)
        val index = listIndex
        // A null index is written as a single 0 marker; otherwise 1 followed by the value
        if (index == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(index)
        }
    }
}
