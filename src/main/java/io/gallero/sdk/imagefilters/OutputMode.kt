package io.gallero.sdk.imagefilters

/**
 * Output of a binarization filter. Its JSON form is the constant's name.
 */
enum class OutputMode {
    /** Black and white only. */
    BINARY;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(value: String): OutputMode = valueOf(value)
    }
}
