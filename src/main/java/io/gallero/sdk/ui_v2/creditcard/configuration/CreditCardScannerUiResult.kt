/*
 * Carries the recognition status and optional credit card document from a credit card scanner
 * screen, and converts them to and from JSON and parcels. A JSON null under "creditCard" becomes a
 * null document in both directions. close() releases the document, and clone() builds a new result
 * around creditCard.clone().
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.genericdocument.entity.GenericDocument
import json.JsonMapConverter
import annotations.ApiModel
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/** A result received from a credit card scanner screen */
@ApiModel
@Parcelize
data class CreditCardScannerUiResult(
    val recognitionStatus: CreditCardScanningStatus,
    val creditCard: GenericDocument?
) : AutoCloseable, Parcelable {
    /**
     * Both keys must be present, because getValue throws NoSuchElementException for a missing key.
     * A non-null card value must already be a map.
     */
    constructor (source: Map<String, Any?>) : this(
        recognitionStatus = CreditCardScanningStatus.fromJson(source.getValue("recognitionStatus") as String),
        creditCard = source.getValue("creditCard").let { if (it != JSONObject.NULL) GenericDocument(it as Map<String, Any?>) else null }
    )
    @Throws(JSONException::class)
    constructor (json: JSONObject) :this(JsonMapConverter.toMap(json))

    /**
     * This flag is not parcelled, so an instance restored from a parcel starts unclosed even if
     * the source was closed.
     */
    @IgnoredOnParcel
    private var _closed = false
    override fun close() {
        // Close the credit card document only once
        if (_closed) return

        creditCard?.close()

        _closed = true
    }

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("recognitionStatus", recognitionStatus.toJson())
        // A missing card is written as JSONObject.NULL instead of leaving the key out, so the map
        // constructor's getValue still finds it.
        json.put("creditCard", creditCard?.toJson(config) ?: JSONObject.NULL)

        return json
    }

    /**
     * Creates a copy of this object and its credit card document.
     */
    fun clone() : CreditCardScannerUiResult {
        return CreditCardScannerUiResult(
            recognitionStatus = recognitionStatus,
            creditCard = creditCard?.clone()
        )
    }
}
