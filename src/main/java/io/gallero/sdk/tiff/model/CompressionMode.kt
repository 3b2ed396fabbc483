/*
 * Enumerates TIFF compression modes, serialized by constant name; fromJson throws for unknown
 * names.
 */
package io.gallero.sdk.tiff.model

enum class CompressionMode {
    NONE,
    CCITTRLE,
    CCITT_T4,
    CCITT_T6,
    LZW,
    JPEG,
    CCITTRLEW,
    PACKBITS,
    DEFLATE,
    ADOBE_DEFLATE;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CompressionMode =
            CompressionMode.valueOf(json)
    }
}
