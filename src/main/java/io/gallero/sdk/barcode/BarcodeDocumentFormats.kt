/*
 * Lists the document formats the barcode SDK knows and, for each one, the barcode symbologies that
 * can carry it. The Parcelable instance itself has no properties. Because of that, both the map
 * and JSON constructors end in the empty constructor, and serialising or cloning gives an empty
 * JSON object or a fresh instance.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject
import json.JsonMapConverter

@Parcelize
class BarcodeDocumentFormats() : Parcelable {
  companion object {
    @JvmStatic
    val all: List<BarcodeDocumentFormat> =
        listOf(
      BarcodeDocumentFormat.AAMVA,
      BarcodeDocumentFormat.BOARDING_PASS,
      BarcodeDocumentFormat.DE_MEDICAL_PLAN,
      BarcodeDocumentFormat.MEDICAL_CERTIFICATE,
      BarcodeDocumentFormat.ID_CARD_PDF_417,
      BarcodeDocumentFormat.SEPA,
      BarcodeDocumentFormat.SWISS_QR,
      BarcodeDocumentFormat.VCARD,
      BarcodeDocumentFormat.GS1,
      BarcodeDocumentFormat.HIBC,
    )

    /**
     * Has exactly the ten keys listed in all. A symbology can serve several documents: PDF_417,
     * for example, appears under six of them, so a barcode's format alone does not identify its
     * document format.
     */
    @JvmStatic
    val documentBarcodeFormats: Map<BarcodeDocumentFormat, List<BarcodeFormat>> =
        mapOf(
      BarcodeDocumentFormat.AAMVA to listOf(BarcodeFormat.PDF_417),
      BarcodeDocumentFormat.ID_CARD_PDF_417 to listOf(BarcodeFormat.PDF_417),
      BarcodeDocumentFormat.SEPA to listOf(BarcodeFormat.QR_CODE),
      BarcodeDocumentFormat.MEDICAL_CERTIFICATE to listOf(BarcodeFormat.PDF_417),
      BarcodeDocumentFormat.DE_MEDICAL_PLAN to listOf(BarcodeFormat.DATA_MATRIX),
      BarcodeDocumentFormat.BOARDING_PASS to listOf(BarcodeFormat.PDF_417, BarcodeFormat.AZTEC, BarcodeFormat.QR_CODE),
      BarcodeDocumentFormat.VCARD to listOf(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX),
      BarcodeDocumentFormat.SWISS_QR to listOf(BarcodeFormat.QR_CODE),
      BarcodeDocumentFormat.GS1 to listOf(
      BarcodeFormat.CODE_128,
      BarcodeFormat.AZTEC,
      BarcodeFormat.DATA_MATRIX,
      BarcodeFormat.DATABAR,
      BarcodeFormat.DATABAR_EXPANDED,
      BarcodeFormat.DATABAR_LIMITED,
      BarcodeFormat.EAN_13,
      BarcodeFormat.EAN_8,
      BarcodeFormat.GS1_COMPOSITE,
      BarcodeFormat.ITF,
      BarcodeFormat.MICRO_PDF_417,
      BarcodeFormat.PDF_417,
      BarcodeFormat.QR_CODE,
      BarcodeFormat.UPC_A,
      BarcodeFormat.UPC_E,
    ),
      BarcodeDocumentFormat.HIBC to listOf(
      BarcodeFormat.CODE_39,
      BarcodeFormat.CODE_128,
      BarcodeFormat.AZTEC,
      BarcodeFormat.DATA_MATRIX,
      BarcodeFormat.MICRO_PDF_417,
      BarcodeFormat.PDF_417,
      BarcodeFormat.QR_CODE,
    ),
    )
    @JvmStatic
    fun default(): BarcodeDocumentFormats = BarcodeDocumentFormats()
  }

  /**
   * No code here reads the source map, so every instance built this way is equivalent to the
   * no-argument one.
   */
  constructor(source: Map<String, Any?>) : this()

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * The config argument is unused, and the result is always an empty JSON object.
   */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject()

  fun clone(): BarcodeDocumentFormats = BarcodeDocumentFormats()
}
