/*
 * Converts sheet modes to and from their exact constant names, so fromJson throws
 * IllegalArgumentException on unknown text.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

enum class SheetMode {
    BUTTON,
    COLLAPSED_SHEET;

    fun toJson(): String {
        return this.name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): SheetMode {
            return valueOf(json)
        }
    }
}
