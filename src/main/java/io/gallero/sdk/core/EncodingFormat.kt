package io.gallero.sdk.core

import factory.DefaultFactory

public enum class EncodingFormat {
    JPEG,
    PNG;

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
        public fun fromJson(json: String): EncodingFormat {
            // Only "JPEG" or "PNG" is accepted, case-sensitive. For example, "jpeg" makes valueOf
            // throw.
            return valueOf(json)
        }
    }
}
