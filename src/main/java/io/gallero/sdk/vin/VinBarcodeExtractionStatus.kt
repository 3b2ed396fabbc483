package io.gallero.sdk.vin

/**
 * The outcome of VIN barcode extraction, written to JSON as the constant's name and read back with
 * valueOf. Unknown text makes valueOf throw IllegalArgumentException.
 */
enum class VinBarcodeExtractionStatus {
    SUCCESS,
    BARCODE_WITHOUT_VIN,
    NO_BARCODE_FOUND,
    BARCODE_EXTRACTION_DISABLED
    ;

    fun toJson(): String {
        return name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): VinBarcodeExtractionStatus {
            return valueOf(json)
        }
    }
}
