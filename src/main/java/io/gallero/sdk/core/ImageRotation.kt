package io.gallero.sdk.core

enum class ImageRotation {
    /** 0 degrees */
    NONE,
    /** 90 degrees clockwise */
    CLOCKWISE_90,
    /** 180 degrees */
    CLOCKWISE_180,
    /** 270 degrees clockwise */
    COUNTERCLOCKWISE_90;

    //region JSON serialization
    fun toJson(): String {
        // The constant name is the serialized form, so renaming a constant breaks existing JSON.
        return this.name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): ImageRotation {
            // valueOf is case-sensitive and throws IllegalArgumentException for unknown names.
            return valueOf(json)
        }
    }
    //endregion
}
