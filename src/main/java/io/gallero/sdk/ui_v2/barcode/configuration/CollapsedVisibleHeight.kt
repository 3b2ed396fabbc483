/*
 * Serializes each constant as its exact name; fromJson's valueOf throws IllegalArgumentException
 * on unmatched names.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

enum class CollapsedVisibleHeight {
    SMALL, LARGE;

    public fun toJson(): String = this.name

    companion object {
        @JvmStatic
        public fun fromJson(json: String): CollapsedVisibleHeight = valueOf(json)
    }
}
