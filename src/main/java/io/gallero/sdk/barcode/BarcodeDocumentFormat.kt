/*
 * Lists barcode document formats and maps each to and from JSON by its constant name; fromJson
 * throws for any unknown name.
 */
package io.gallero.sdk.barcode

enum class BarcodeDocumentFormat {
    AAMVA,
    BOARDING_PASS,
    DE_MEDICAL_PLAN,
    MEDICAL_CERTIFICATE,
    ID_CARD_PDF_417,
    SEPA,
    SWISS_QR,
    VCARD,
    GS1,
    HIBC;

    fun toJson() : String {
        return name;
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String) : BarcodeDocumentFormat {
            return valueOf(json)
        }
    }
}
