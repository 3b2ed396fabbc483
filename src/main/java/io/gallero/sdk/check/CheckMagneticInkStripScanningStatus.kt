/*
 * Magnetic ink strip scan outcomes, serialized by constant name; fromJson throws
 * IllegalArgumentException on any non-matching string.
 */
package io.gallero.sdk.check

/**
 * Result status of Magnetic Ink Strip Scanning
 */
enum class CheckMagneticInkStripScanningStatus {
    SUCCESS,
    INCOMPLETE_VALIDATION,
    ERROR_NOTHING_FOUND;

    fun toJson(): String = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CheckMagneticInkStripScanningStatus {
            return valueOf(json)
        }
    }
}
