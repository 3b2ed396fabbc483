package io.gallero.page

/**
 * How the image of a page was taken. Its JSON form is the constant's name.
 */
enum class PageImageSource {
    /** The origin is not known. */
    UNDEFINED,

    /** Taken with the snap button. */
    MANUAL_SNAP,

    /** Taken by auto-snapping. */
    AUTO_SNAP;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(value: String): PageImageSource = valueOf(value)
    }
}
