package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Barcode scanning result.
 */
@Parcelize
data class BarcodeScannerResult(

    /**
     * List of scanned barcode items.
     */
    val barcodes: List<BarcodeItem>,

    /**
     * Indicates that the scan was successful.
     */
    val success: Boolean

) : AutoCloseable, Parcelable {

    /**
     * Deserializes a [BarcodeScannerResult] from a map of its fields.
     */
    constructor(source: Map<String, Any?>) : this(
        barcodes = (source.getValue("barcodes") as List<Any?>).map { BarcodeItem(it as Map<String, Any?>) }.toList(),
        success = source.getValue("success") as Boolean
    )

    /**
     * Deserializes a [BarcodeScannerResult] from its JSON representation.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Indicates that the [BarcodeScannerResult.close] method was already invoked.
     */
    @IgnoredOnParcel
    private var _closed: Boolean = false

    /**
     * Creates an independent deep copy of this instance.
     *
     * All nested barcodes will be cloned.
     *
     * A cloned [BarcodeScannerResult] needs to be closed as usual.
     *
     * @return a deep copy of this object.
     */
    fun clone(): BarcodeScannerResult = BarcodeScannerResult(this.barcodes.map { it.clone() }, this.success)

    /**
     * Closes this result and all its barcodes.
     *
     * If already closed, then calling this method has no effect.
     */
    override fun close() {
        // Repeated calls return here, so barcodes are never closed twice.
        if (_closed) return

        barcodes.forEach(BarcodeItem::close)

        // The flag is set only after every barcode closed. If one throws, _closed stays false and
        // a later close runs over all barcodes again.
        _closed = true
    }

    /**
     * Returns a JSON representation of this object.
     *
     * @param config configuration of the JSON output.
     *
     * @return JSON representation of this object.
     */
    @Throws(JSONException::class)
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        val jsonObject = JSONObject()

        val barcodes = JSONArray()
        for (barcode in this.barcodes) {
            // Every barcode is serialized with the same config.
            barcodes.put(barcode.toJson(config))
        }

        // These keys match the ones the Map constructor reads, so this output can be passed back
        // to the JSONObject constructor.
        jsonObject.put("barcodes", barcodes)
        jsonObject.put("success", this.success)

        return jsonObject
    }
}
