/*
 * Holds the text-pattern result and the barcode result of one VIN scan, and converts them to and
 * from JSON and parcels. The JSONObject constructor flattens to a map and feeds the map
 * constructor; clone and toJson hand each part to that part's own clone or toJson.
 */
package io.gallero.sdk.vin

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerResult
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * VIN scan result data (see [VinScanner]).
 *
 * @property textResult Detected vin numbers
 * @property barcodeResult Detected barcodes
 */
@Parcelize
data class VinScannerResult(

    val textResult: TextPatternScannerResult,

    val barcodeResult: VinBarcodeResult

) : Parcelable {

    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(
            json
        )
    )

    /**
     * getValue throws if either key is absent, and each value must be a map or the cast fails.
     */
    constructor(source: Map<String, Any?>) : this(
        textResult = TextPatternScannerResult(source.getValue("textResult") as Map<String, Any?>),
        barcodeResult = VinBarcodeResult(source.getValue("barcodeResult") as Map<String, Any?>)
    )

    /**
     * @exclude
     */
    fun clone(): VinScannerResult {
        return VinScannerResult(textResult.clone(), barcodeResult.clone())
    }

    /**
     * @exclude
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        // Both parts receive the same config.
        json.put("textResult", textResult.toJson(config))
        json.put("barcodeResult", barcodeResult.toJson(config))
        return json
    }

}
