package io.gallero.sdk.ui_v2.common

import factory.DefaultFactory

/**
 * Available beep sound types.
 */
enum class SoundType {
    MODERN_BEEP,
    CLASSIC_BEEP;

    /**
     * Converts the [SoundType] to JSON.
     */
    fun toJson(): String {
        return name
    }

    companion object {
        /**
         * Parses a [SoundType] from JSON.
         */
        @DefaultFactory
        @JvmStatic
        fun fromJson(json: String): SoundType {
            // valueOf needs an exact, case-sensitive constant name such as "MODERN_BEEP". Anything
            // else throws IllegalArgumentException.
            return SoundType.valueOf(json)
        }
    }
}
