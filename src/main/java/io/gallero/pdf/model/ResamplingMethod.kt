package io.gallero.pdf.model

/** A list of available resampling methods. */
enum class ResamplingMethod {
    NONE,

    NEAREST,

    LINEAR,

    CUBIC,

    LANCZOS4,

    AREA;

    /** JSON serialization. */
    fun toJson(): String {
        return name
    }

    companion object {
        /** Converts from serialized JSON. */
        @JvmStatic
        fun fromJson(json: String): ResamplingMethod {
            // Throws IllegalArgumentException for any string not exactly matching a constant name,
            // case included.
            return ResamplingMethod.valueOf(json)
        }
    }
}
