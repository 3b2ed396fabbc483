package io.gallero.sdk.ui_v2.barcode.configuration

/** Defines the modes a barcode scanner can operate in. */
public enum class MultipleBarcodesScanningMode {

    /** Counts the occurrences of each barcode. */
    COUNTING,

    /** Tracks each unique barcode. */
    UNIQUE;

    /**
     * The JSON form is the constant name, so renaming a constant breaks saved values.
     */
    public fun toJson(): String {
        return name
    }

    public companion object {

        /**
         * Matching is case-sensitive, and unknown text throws IllegalArgumentException.
         */
        @JvmStatic
        public fun fromJson(json: String): MultipleBarcodesScanningMode {
            return MultipleBarcodesScanningMode.valueOf(json)
        }
    }
}
