/*
 * Holds the credit card scanner settings and converts them to and from plain maps and JSON. The
 * Map constructor starts from the defaults and overwrites only keys present in the source. The
 * JSONObject constructor feeds into it through JsonMapConverter, and toJson writes the same keys
 * back, so a config survives a toJson-then-JSONObject round trip. The nested accumulation settings
 * parse, clone and serialize themselves.
 */
package io.gallero.sdk.creditcard

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.frameaccumulation.ResultAccumulationConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration model for the credit card scanner
 */
@Parcelize
data class CreditCardScannerConfiguration(

    /** Indicates if the document detector is used */
    var useDocumentDetector: Boolean = true,

    var scanningMode: CreditCardScanningMode = CreditCardScanningMode.LIVE,

    var requireExpiryDate: Boolean = true,

    var requireCardholderName: Boolean = true,

    var resultAccumulationConfig: ResultAccumulationConfiguration = ResultAccumulationConfiguration(),

    var returnCreditCardImage: Boolean = false
) : Parcelable {

    /**
     * A missing key keeps its default. A key that is present with a null or wrongly typed value
     * makes the cast throw instead of falling back.
     */
    constructor(source: Map<String, Any?>) : this() {
        useDocumentDetector = if (source.containsKey("useDocumentDetector")) source["useDocumentDetector"] as Boolean else true
        // The mode string must match an enum constant name exactly, such as "LIVE". Any other
        // string throws from fromJson.
        scanningMode = if (source.containsKey("scanningMode")) CreditCardScanningMode.fromJson(source["scanningMode"] as String) else CreditCardScanningMode.LIVE
        requireExpiryDate = if (source.containsKey("requireExpiryDate")) source["requireExpiryDate"] as Boolean else true
        if (source.containsKey("requireCardholderName")) {
            requireCardholderName = source["requireCardholderName"] as Boolean
        }
        resultAccumulationConfig = if (source.containsKey("resultAccumulationConfig")) ResultAccumulationConfiguration(source["resultAccumulationConfig"] as Map<String, Any?>) else ResultAccumulationConfiguration()
        returnCreditCardImage = if (source.containsKey("returnCreditCardImage")) source["returnCreditCardImage"] as Boolean else false
    }

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun clone(): CreditCardScannerConfiguration {
        // Only the accumulation config needs its own clone call, because the other fields are
        // booleans or an enum constant. This keeps a clone's nested settings separate from the
        // source's.
        return CreditCardScannerConfiguration(useDocumentDetector, scanningMode, requireExpiryDate, requireCardholderName, resultAccumulationConfig.clone(), returnCreditCardImage)
    }

    /**
     * The config argument reaches only the nested accumulation settings.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("useDocumentDetector", this@CreditCardScannerConfiguration.useDocumentDetector)
        put("scanningMode", this@CreditCardScannerConfiguration.scanningMode.toJson())
        put("requireExpiryDate", this@CreditCardScannerConfiguration.requireExpiryDate)
        put("requireCardholderName", this@CreditCardScannerConfiguration.requireCardholderName)
        put("resultAccumulationConfig", this@CreditCardScannerConfiguration.resultAccumulationConfig.toJson(config))
        put("returnCreditCardImage", this@CreditCardScannerConfiguration.returnCreditCardImage)
    }

    companion object {

        @JvmStatic
        fun default(): CreditCardScannerConfiguration {
            return CreditCardScannerConfiguration()
        }
    }
}
