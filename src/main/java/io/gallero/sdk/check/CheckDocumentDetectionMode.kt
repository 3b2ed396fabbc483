/*
 * Detection modes for CheckScanner, serialized by constant name; fromJson throws
 * IllegalArgumentException on any non-matching string.
 */
package io.gallero.sdk.check

/**
 * Defines the document detection modes for [CheckScanner].
 */
enum class CheckDocumentDetectionMode {
    DISABLED,
    DETECT_DOCUMENT,
    DETECT_AND_CROP_DOCUMENT;

    fun toJson(): String = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CheckDocumentDetectionMode {
            return valueOf(json)
        }
    }
}
