package io.gallero.sdk.documentdata

/**
 * Status of a [DocumentDataExtractionResult].
 */
enum class DocumentDataExtractionStatus {

    /**
     * A document was found and its data extracted.
     */
    SUCCESS;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): DocumentDataExtractionStatus = valueOf(json)
    }
}
