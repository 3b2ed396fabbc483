package io.gallero.sdk.process

/**
 * Document quality.
 */
enum class DocumentQuality {
    /**
     * Unacceptable document quality.
     */
    VERY_POOR,
    /**
     * Poor document quality.
     */
    POOR,
    /**
     * Not perfect but acceptable document quality.
     */
    REASONABLE,
    /**
     * Good document quality.
     */
    GOOD,
    /**
     * Excellent document quality.
     */
    EXCELLENT;

    /**
     * JSON uses the constant name; valueOf throws IllegalArgumentException for any other string,
     * so renaming a constant breaks stored JSON.
     */
    fun toJson() = name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = valueOf(json)
    }
}
