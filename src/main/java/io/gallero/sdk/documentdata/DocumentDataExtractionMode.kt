package io.gallero.sdk.documentdata

/**
 * How the extractor treats the images it gets: LIVE for a stream of camera frames (results may be
 * accumulated over frames), SINGLE_SHOT for one still image.
 */
enum class DocumentDataExtractionMode {

    LIVE,
    SINGLE_SHOT;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): DocumentDataExtractionMode = valueOf(json)
    }
}
