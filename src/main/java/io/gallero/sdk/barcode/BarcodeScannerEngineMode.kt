package io.gallero.sdk.barcode

enum class BarcodeScannerEngineMode {
    /** Use the legacy engine. */
    LEGACY,
    /** Use the Next-Gen Barcode Scanning engine in low-power mode. */
    NEXT_GEN_LOW_POWER,
    /** Use the Next-Gen Barcode Scanning engine. */
    NEXT_GEN,
    /** Use the Next-Gen Barcode Scanning engine in low-power mode, for barcodes placed **far away** from the camera. */
    NEXT_GEN_LOW_POWER_FAR_DISTANCE,
    /** Use the Next-Gen Barcode Scanning engine for barcodes placed **far away** from the camera. */
    NEXT_GEN_FAR_DISTANCE;

    /** Returns the JSON representation, which is the constant's name. */
    fun toJson(): String = name

    companion object {
        /**
         * fromJson reverses toJson: valueOf matches the exact, case-sensitive constant name and
         * throws IllegalArgumentException for any other string.
         */
        @JvmStatic
        fun fromJson(json: String): BarcodeScannerEngineMode = valueOf(json)
    }
}
