/*
 * Holds a year range and a field type name as one element of the document data extractor
 * configuration. The same three values are written to JSON under a "_type" tag and read back from
 * a map or JSONObject, with the same defaults as the primary constructor.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class DateValidationConfiguration(
    var minYear: Int = 0,
    var maxYear: Int = 2999,
    var fieldTypeName: String
) : DocumentDataExtractorConfigurationElement(), Parcelable {

    /**
     * Skipped when parcelling, so an unparcelled instance gets this constant again from its
     * initializer.
     */
    @IgnoredOnParcel
    override val _type: String = "DateValidationConfiguration"

    override fun clone(): DateValidationConfiguration {
        return DateValidationConfiguration(this.minYear, this.maxYear, this.fieldTypeName)
    }

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", this._type)
        json.put("minYear", minYear)
        json.put("maxYear", maxYear)
        json.put("fieldTypeName", fieldTypeName)
        return json
    }

    /**
     * A missing "minYear" or "maxYear" falls back to 0 or 2999. "fieldTypeName" is required:
     * getValue throws NoSuchElementException when the key is absent.
     */
    constructor (source: Map<String, Any?>) : this(
        minYear = if (source.containsKey("minYear")) (source["minYear"] as Number).toInt() else 0,
        maxYear = if (source.containsKey("maxYear")) (source["maxYear"] as Number).toInt() else 2999,
        fieldTypeName = source.getValue("fieldTypeName") as String
    )

    @Throws(JSONException::class)
    constructor (json: JSONObject) : this(JsonMapConverter.toMap(json))
}
