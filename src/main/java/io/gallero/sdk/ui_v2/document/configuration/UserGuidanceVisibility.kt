/*
 * Three modes for showing user guidance, written to JSON as the constant's exact name.
 */
package io.gallero.sdk.ui_v2.document.configuration

import factory.DefaultFactory

public enum class UserGuidanceVisibility {
    /**
     *
     * User guidances are visible.
     *
     */
    ENABLED,
    AUTO_CAPTURE_ONLY,
    /**
     *
     * User guidances are hidden.
     *
     */
    DISABLED;

    public fun toJson(): String = name

    public companion object {
        /**
         * Reverses toJson; valueOf throws IllegalArgumentException for any string not exactly
         * matching a constant name, case included.
         */
        @DefaultFactory
        @JvmStatic
        public fun fromJson(json: String): UserGuidanceVisibility = valueOf(json)
    }
}
