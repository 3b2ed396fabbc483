package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Only barcodeValue is required when built from a map; a missing count becomes 1, and any Number
 * is truncated, so 2.9 gives 2.
 */
@Stable
@ApiModel
@Parcelize
data class ExpectedBarcode(
    /** The barcode value. */
    var barcodeValue: String,
    /** The barcode title. */
    var title: String? = null,
    /** The image. */
    var image: String? = null,
    /** Number of barcodes expected. */
    var count: Int = 1,
) : Parcelable {

    /**
     * The factory function to construct [ExpectedBarcode] from a [Map].
     *
     * @param source The source map representing the [ExpectedBarcode]
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("barcodeValue") as String,
        source.takeIf { it.containsKey("title") && it["title"] != JSONObject.NULL }?.let { it["title"] as String },
        source.takeIf { it.containsKey("image") && it["image"] != JSONObject.NULL }?.let { it["image"] as String },
        source.takeIf { it.containsKey("count") }?.let { it["count"] as Number }?.toInt() ?: 1,
    )

    /**
     * Creates a [ExpectedBarcode] from a Json.
     *
     * @param json The source Json.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /** @suppress */
    fun clone(): ExpectedBarcode = copy()

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val result = JSONObject()
        result.put("barcodeValue", barcodeValue)
        // Null is stored as JSONObject.NULL because putting a null would drop the key; the map
        // constructor reads JSONObject.NULL back as null.
        result.put("title", title ?: JSONObject.NULL)
        result.put("image", image ?: JSONObject.NULL)
        result.put("count", count)
        return result
    }
}
