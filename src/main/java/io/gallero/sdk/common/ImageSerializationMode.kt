package io.gallero.sdk.common

/**
 * How toJson writes an image ([io.gallero.sdk.core.ImageRef]): as a reference to the image held in
 * the process ([REFERENCE]), or as the encoded image itself ([BUFFER]).
 */
enum class ImageSerializationMode {
    REFERENCE,
    BUFFER;

    /** The JSON representation, which is the constant's name. */
    fun toJson(): String = name

    companion object {
        /** Accepts exact constant names only; anything else throws IllegalArgumentException. */
        @JvmStatic
        fun fromString(value: String): ImageSerializationMode = valueOf(value)
    }
}
