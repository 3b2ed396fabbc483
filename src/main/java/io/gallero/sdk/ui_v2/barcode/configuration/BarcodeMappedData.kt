/*
 * Carries three required strings for one barcode item and converts them from a map or JSONObject
 * and back to JSON under the same key names.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import json.JsonMapConverter
import org.json.JSONObject

@Stable
@Parcelize
data class BarcodeMappedData(
    var title: String,
    var subtitle: String,
    var barcodeImage: String
) : Parcelable {

    /**
     * Every key is required: getValue throws NoSuchElementException for a missing key, and the
     * cast throws when a value is null or not a String.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        source.getValue("title") as String,
        source.getValue("subtitle") as String,
        source.getValue("barcodeImage") as String
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Strings are immutable, so sharing them still gives an independent copy.
     */
    fun clone(): BarcodeMappedData {
        return BarcodeMappedData(
            title = title,
            subtitle = subtitle,
            barcodeImage = barcodeImage
        )
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val jObj = JSONObject()
        jObj.put("title", title)
        jObj.put("subtitle", subtitle)
        jObj.put("barcodeImage", barcodeImage)
        return jObj
    }
}
