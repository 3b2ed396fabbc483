/*
 * Holds a configuration element that limits extraction to a list of accepted document type names,
 * and converts it to and from a map, JSON and an Android parcel. toJson writes a "_type" tag
 * beside the list, but the map constructor reads only the list back. clone and both constructors
 * from external data build a fresh list, so copies never share one with the source.
 */
package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import org.json.JSONArray
import org.json.JSONObject

@ApiModel
data class DocumentDataExtractorCommonConfiguration constructor(
    var acceptedDocumentTypes: List<String>
) : DocumentDataExtractorConfigurationElement(), Parcelable {

    override val _type: String = "DocumentDataExtractorCommonConfiguration"

    /**
     * A missing key throws from getValue, and any non-string element throws on the String cast.
     * For example, ["ID", 3] fails on 3.
     */
    constructor(source: Map<String, Any?>) : this(
        (source.getValue("acceptedDocumentTypes") as List<Any?>).map { it as String }.toMutableList(),
    )

    internal constructor(json: JSONObject) : this(json.toMap())

    override fun clone(): DocumentDataExtractorCommonConfiguration =
        DocumentDataExtractorCommonConfiguration(
            acceptedDocumentTypes.toMutableList()
        )

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
            put("acceptedDocumentTypes", JSONArray().apply {
                acceptedDocumentTypes.forEach { put(it) }
            })
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The list goes in as strings and comes back in the same order through
        // createStringArrayList, so an empty list round-trips as an empty list.
        parcel.writeStringList(acceptedDocumentTypes)
    }

    class Creator : Parcelable.Creator<DocumentDataExtractorCommonConfiguration> {
        override fun createFromParcel(parcel: Parcel): DocumentDataExtractorCommonConfiguration {
            return DocumentDataExtractorCommonConfiguration(
                parcel.createStringArrayList() as MutableList<String>
            )
        }

        override fun newArray(size: Int): Array<DocumentDataExtractorCommonConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractorCommonConfiguration> = Creator()
    }
}
