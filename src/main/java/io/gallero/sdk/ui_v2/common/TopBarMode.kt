/*
 * Lists the top bar display modes, written to and read from JSON as their exact constant names.
 */
package io.gallero.sdk.ui_v2.common

enum class TopBarMode {
    SOLID, GRADIENT, HIDDEN;

    fun toJson() = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): TopBarMode = valueOf(json)
    }
}
