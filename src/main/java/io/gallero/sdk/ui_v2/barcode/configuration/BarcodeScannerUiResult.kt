package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class BarcodeScannerUiResult(
    val items: List<BarcodeScannerUiItem> = listOf(),
) : AutoCloseable, Parcelable {
    
    /**
     * Not parcelled, so an unparcelled result always starts open even if the sender closed it.
     */
    @IgnoredOnParcel
    private var _closed: Boolean = false
    
    /**
     * Create an instance from a map having the properties of this class.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("items")) {
            (source["items"] as List<Any?>).map {
                // Every element must be a map; anything else fails with a cast exception.
                BarcodeScannerUiItem(it as Map<String, Any?>)
            }.toList()
        } else {
            // A missing "items" key yields the same empty result as default().
            listOf()
        }
    )
    
    /**
     * Deserialize a JSON object having the properties of this class into a new instance of this class.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))
    
    /**
     * Create a deep copy of this instance.
     */
    public fun clone(): BarcodeScannerUiResult = BarcodeScannerUiResult(
        items.map { it.clone() }
    )
    
    /**
     * Release all allocated resources and mark this instance as invalid.
     */
    public override fun close() {
        // Repeated close calls return early, so no item is closed twice through this result.
        if (_closed) {
            return
        }
        
        // Closes items this result shares with other holders too; use clone() first to keep an
        // independent copy.
        items.forEach { it.close() }
        _closed = true
    }
    
    /**
     * Serialize this instance into a JSON object having the properties of this instance.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val res = JSONObject()
        val array = JSONArray()
        // Items are written in list order.
        items.forEach { array.put(it.toJson(config)) }
        res.put("items", array)
        return res
    }
    
    companion object {
        @JvmStatic
        public fun default(): BarcodeScannerUiResult {
            return BarcodeScannerUiResult()
        }
    }
}
