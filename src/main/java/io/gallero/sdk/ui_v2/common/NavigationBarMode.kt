/*
 * Lists the navigation bar modes, serialized by constant name; fromJson uses valueOf, so unknown
 * or differently cased strings throw IllegalArgumentException.
 */
package io.gallero.sdk.ui_v2.common

enum class NavigationBarMode {
    DARK,
    LIGHT,
    HIDDEN;

    fun toJson(): String = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String): NavigationBarMode {
            return NavigationBarMode.valueOf(json)
        }
    }
}
