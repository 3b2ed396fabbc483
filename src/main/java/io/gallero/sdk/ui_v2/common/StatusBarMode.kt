package io.gallero.sdk.ui_v2.common

import factory.DefaultFactory

/**
 * Modes for the status bar
 */
enum class StatusBarMode {
    DARK,

    LIGHT,

    HIDDEN;

    /**
     * Converts the [StatusBarMode] to JSON.
     */
    fun toJson(): String {
        return name
    }

    companion object {
        /**
         * Parses a [StatusBarMode] from JSON.
         */
        @DefaultFactory
        @JvmStatic
        fun fromJson(json: String): StatusBarMode {
            // valueOf needs an exact, case-sensitive constant name such as "HIDDEN". Anything else
            // throws IllegalArgumentException.
            return StatusBarMode.valueOf(json)
        }
    }
}
