package io.gallero.sdk.core

import factory.DefaultFactory

/**
 * The image load mode.
 */
public enum class BufferLoadMode {
    EAGER,
    LAZY;

    /**
     * Serialize the class instance to a JSON string
     * @return A JSON string representing the class instance
     */
    public fun toJson(): String {
        // The constant name is returned so that fromJson can read it back unchanged.
        return name
    }

    public companion object {
        @DefaultFactory
        @JvmStatic
        public fun fromJson(json: String): BufferLoadMode {
            // Only an exact, case-sensitive constant name is accepted. Anything else makes valueOf
            // throw.
            return valueOf(json)
        }
    }
}
