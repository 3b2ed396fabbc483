/*
 * Four placement options, stored in JSON as the exact constant name.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

enum class BarcodeItemInfoPosition {
    DISABLED, STACKED, BELOW, ABOVE;

    fun toJson() = name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = valueOf(json)
    }
}
