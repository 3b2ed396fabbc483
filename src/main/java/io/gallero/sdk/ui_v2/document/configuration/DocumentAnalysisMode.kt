/*
 * Serializes the two analysis modes by constant name, and fromJson throws on any other string.
 */
package io.gallero.sdk.ui_v2.document.configuration

enum class DocumentAnalysisMode {
    FILTERED_DOCUMENT,
    UNFILTERED_DOCUMENT;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): DocumentAnalysisMode = valueOf(json)
    }
}
