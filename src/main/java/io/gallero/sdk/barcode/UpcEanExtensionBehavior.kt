package io.gallero.sdk.barcode

/**
 * Represents the behavior for base/extension codes of UPC/EAN codes.
 */
enum class UpcEanExtensionBehavior {
    /**
     * Requires 2 digit extension codes
     */
    REQUIRE_2,

    /**
     * Requires 5 digit extension codes
     */
    REQUIRE_5,

    /**
     * Requires any length extension codes
     */
    REQUIRE_ANY,

    /**
     * Ignores any extension codes
     */
    IGNORE,

    /**
     * Allows 2 digit extension (ignores other extension codes)
     */
    ALLOW_2,

    /**
     * Allows 5 digit extension (ignores other extension codes)
     */
    ALLOW_5,

    /**
     * Allows any length extension (ignores other extension codes)
     */
    ALLOW_ANY;

    /** @suppress */
    fun toJson(): String = this.name

    /**
     * fromJson reverses toJson, since both use the exact, case-sensitive constant name; any other
     * string makes valueOf throw IllegalArgumentException.
     */
    companion object {
        @JvmStatic
        fun fromJson(json: String): UpcEanExtensionBehavior = UpcEanExtensionBehavior.valueOf(json)
    }
}
