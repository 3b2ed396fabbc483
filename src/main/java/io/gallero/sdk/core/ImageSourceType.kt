package io.gallero.sdk.core

/**
 * Values define a source from which an image was created.
 */
enum class ImageSourceType {
    /** The image was created through the API. */
    API,
    /** The source is a platform image. */
    PLATFORM_IMAGE,
    /** The source is a camera. */
    CAMERA,
    /** The source is a file. */
    FILE,
    /** The source is a memory buffer. */
    BUFFER,
    /** Other source. */
    OTHER;

    //region JSON serialization

    /**
     * Converts ImageSourceType to a JSON representation.
     */
    fun toJson(): String {
        // Constant names are both the JSON form and the parcel form used by ImageSource, so
        // renaming one breaks stored data.
        return this.name
    }

    companion object {

        @JvmStatic
        fun fromJson(json: String): ImageSourceType {
            // Case-sensitive, and throws IllegalArgumentException for any unknown name.
            return valueOf(json)
        }
    }
    //endregion
}
