package io.gallero.pdf.model

/**
 * This enum specifies the direction or orientation of a page when creating a PDF file.
 */
enum class PageDirection() {
    /**
     * Portrait orientation.
     */
    PORTRAIT,

    /**
     * Landscape orientation.
     */
    LANDSCAPE,

    /**
     * Automatically choose page orientation.
     */
    AUTO;

    fun toJson(): String = name

    companion object {
        /**
         * Only the exact, case-sensitive constant name is accepted; any other string throws
         * IllegalArgumentException, so renaming a constant breaks stored JSON.
         */
        @JvmStatic
        fun fromJson(json: String): PageDirection = valueOf(json)
    }
}
