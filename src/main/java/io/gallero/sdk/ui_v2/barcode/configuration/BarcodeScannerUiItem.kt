package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The map constructor's getValue throws NoSuchElementException when "barcode" or "count" is
 * absent; any Number is accepted for count and truncated to Int.
 */
@Parcelize
data class BarcodeScannerUiItem(
    val barcode: BarcodeItem,
    val count: Int
) : AutoCloseable, Parcelable {
    
    /**
     * Not written to the parcel, so an instance read back from a parcel always starts open.
     */
    @IgnoredOnParcel
    private var _closed: Boolean = false
    
    /**
     * Create an instance from a map having the properties of this class.
     */
    constructor(source: Map<String, Any?>) : this(
        BarcodeItem(source.getValue("barcode") as Map<String, Any?>),
        (source.getValue("count") as Number).toInt()
    )
    
    /**
     * Deserialize a JSON object having the properties of this class into a new instance of this class.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))
    
    /**
     * Create a deep copy of this instance.
     */
    public fun clone(): BarcodeScannerUiItem = BarcodeScannerUiItem(
        barcode.clone(),
        count
    )
    
    /**
     * Release all allocated resources and mark this instance as invalid.
     */
    public override fun close() {
        // Closing twice is a no-op, so the barcode is released at most once.
        if (_closed) {
            return
        }
        
        barcode.close()
        _closed = true
    }
    
    /**
     * Serialize this instance into a JSON object having the properties of this instance.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val res = JSONObject()
        // Keys match those read by the map constructor.
        res.put("barcode", barcode.toJson(config))
        res.put("count", count)
        return res
    }
}
