/*
 * Holds the check scanner's detection mode and converts it to and from a map, a JSONObject and a
 * Parcel, each using the enum constant name. The JSONObject constructor goes through the map
 * constructor, so both share its defaulting and failure behavior.
 */
package io.gallero.sdk.check

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONException
import org.json.JSONObject

@ApiModel
data class CheckScannerConfiguration constructor(
    var documentDetectionMode: CheckDocumentDetectionMode = CheckDocumentDetectionMode.DISABLED
) : Parcelable {
    constructor (source: Map<String, Any>) : this(
        documentDetectionMode = if (source.containsKey("documentDetectionMode")) {
            CheckDocumentDetectionMode.fromJson(source["documentDetectionMode"] as String)
        } else {
            CheckDocumentDetectionMode.DISABLED
        }
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        source = JsonMapConverter.toMap(json)
    )

    companion object {
        /**
         * Creates a default configuration for Check scanner
         * @returns the default [CheckScannerConfiguration]
         */
        @JvmStatic
        fun default() = CheckScannerConfiguration()

        // Android finds the creator through a static CREATOR field, which @JvmField exposes.
        @JvmField
        val CREATOR: Parcelable.Creator<CheckScannerConfiguration> =
            object : Parcelable.Creator<CheckScannerConfiguration> {
                // Reads the single string that writeToParcel wrote; a null string throws
                // NullPointerException.
                override fun createFromParcel(parcel: Parcel) = CheckScannerConfiguration(
                    documentDetectionMode = CheckDocumentDetectionMode.valueOf(parcel.readString()!!)
                )

                override fun newArray(size: Int) = arrayOfNulls<CheckScannerConfiguration?>(size)
            }
    }

    fun clone() = CheckScannerConfiguration(
        documentDetectionMode = documentDetectionMode
    )

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("documentDetectionMode", documentDetectionMode.toJson())
        }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(documentDetectionMode.name)
    }
}
