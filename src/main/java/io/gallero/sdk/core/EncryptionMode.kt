package io.gallero.sdk.core

import factory.DefaultFactory

public enum class EncryptionMode {
    REQUIRED,

    DISABLED,

    IF_AVAILABLE;

    /**
     * Serialize the class instance to a JSON string
     * @return A JSON string representing the class instance
     */
    public fun toJson(): String {
        return name
    }

    public companion object {
        @DefaultFactory
        @JvmStatic
        public fun fromJson(json: String): EncryptionMode {
            // Only an exact constant name such as "IF_AVAILABLE" is accepted. Any other string
            // makes valueOf throw.
            return valueOf(json)
        }
    }
}
