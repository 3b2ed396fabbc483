package io.gallero.pdf.model

/**
 * This enum specifies all supported page sizes when creating a PDF file.
 */
enum class PageSize() {
    /**
     * Letter paper format.
     */
    LETTER,

    /**
     * Legal paper format.
     */
    LEGAL,

    /**
     * A3 paper format.
     */
    A3,

    /**
     * A4 paper format.
     */
    A4,

    /**
     * A5 paper format.
     */
    A5,

    /**
     * B4 paper format.
     */
    B4,

    /**
     * B5 paper format.
     */
    B5,

    /**
     * Executive paper format.
     */
    EXECUTIVE,

    /**
     * US4x6 paper format.
     */
    US4x6,

    /**
     * US4x8 paper format.
     */
    US4x8,

    /**
     * US5x7 paper format.
     */
    US5x7,

    /**
     * COMM10 paper format.
     */
    COMM10,

    /**
     * Custom paper format.
     */
    CUSTOM;

    /**
     * Emits the constant name unchanged, including mixed case such as US4x6.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf matches case-sensitively, so "US4X6" or "a4" throws IllegalArgumentException;
         * renaming a constant breaks stored JSON.
         */
        @JvmStatic
        fun fromJson(json: String): PageSize = valueOf(json)
    }
}
