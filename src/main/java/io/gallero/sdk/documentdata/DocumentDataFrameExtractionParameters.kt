/*
 * Holds the extraction mode for a single frame extraction, defaulting to LIVE, and converts it to
 * and from a map, JSON and a Parcel. The map and JSON paths use the mode's JSON form, while the
 * Parcel stores the enum constant's name.
 */
package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONObject

@ApiModel
data class DocumentDataFrameExtractionParameters(
        var mode: DocumentDataExtractionMode = DocumentDataExtractionMode.LIVE,
) : Parcelable {

    fun clone() = DocumentDataFrameExtractionParameters(
            mode = mode,
    )

    /**
     * A missing "mode" key falls back to LIVE. A present value must be a String, or the cast
     * throws.
     */
    constructor(source: Map<String, Any>)
        : this(mode = if (source.containsKey("mode")) DocumentDataExtractionMode.fromJson(source["mode"] as String) else DocumentDataExtractionMode.LIVE,
    )

    constructor(json: JSONObject) : this(
            JsonMapConverter.toMap(json)
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("mode", mode.toJson())
        return json
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(mode.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentDataFrameExtractionParameters> {
            // Reads back the enum name written by writeToParcel through valueOf. Any added field
            // must be written and read in the same order.
            override fun createFromParcel(source: Parcel) = DocumentDataFrameExtractionParameters(
                    mode = DocumentDataExtractionMode.valueOf(source.readString()!!),
            )

            override fun newArray(size: Int) = Array<DocumentDataFrameExtractionParameters?>(size) { null }
        }

        @JvmStatic
        fun default () = DocumentDataFrameExtractionParameters()
    }
}
