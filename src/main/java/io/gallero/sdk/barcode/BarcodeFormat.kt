/*
 * Enumerates the barcode symbologies, and the JSON form of each is the constant's name, so
 * fromJson(toJson()) round-trips.
 */
package io.gallero.sdk.barcode

enum class BarcodeFormat {
  NONE,
  AZTEC,
  CODABAR,
  CODE_39,
  CODE_93,
  CODE_128,
  DATA_MATRIX,
  EAN_8,
  EAN_13,
  ITF,
  MAXI_CODE,
  PDF_417,
  QR_CODE,
  DATABAR,
  DATABAR_EXPANDED,
  UPC_A,
  UPC_E,
  MSI_PLESSEY,
  IATA_2_OF_5,
  INDUSTRIAL_2_OF_5,
  CODE_25,
  MICRO_QR_CODE,
  USPS_INTELLIGENT_MAIL,
  ROYAL_MAIL,
  JAPAN_POST,
  ROYAL_TNT_POST,
  AUSTRALIA_POST,
  DATABAR_LIMITED,
  MICRO_PDF_417,
  GS1_COMPOSITE,
  RMQR_CODE,
  CODE_11,
  CODE_32,
  PHARMA_CODE,
  PHARMA_CODE_TWO_TRACK,
  PZN_7,
  PZN_8,
  ;
  companion object {
    /**
     * valueOf throws IllegalArgumentException for any string that is not an exact constant name,
     * such as lower-case qr_code.
     */
    @JvmStatic
    fun fromJson(json: String): BarcodeFormat = valueOf(json)
  }
  fun toJson(): String = name
}
