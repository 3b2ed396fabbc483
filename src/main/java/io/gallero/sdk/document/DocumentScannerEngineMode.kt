package io.gallero.sdk.document

/**
 * Scanner engine mode
 */
enum class DocumentScannerEngineMode {
    ML,
    LEGACY;

    /**
     * Returns JSON string representation of the enum constant
     */
    fun toJson(): String {
        return this.name
    }

    companion object {
        /**
         * Creates and returns enum value from the specified JSON string
         */
        @JvmStatic
        fun fromJson(json: String): DocumentScannerEngineMode {
            // valueOf() is case-sensitive and throws IllegalArgumentException for any string that
            // is not an exact constant name, such as the ones toJson() produces.
            return valueOf(json)
        }
    }
}
