/*
 * Lists photo capture prioritization levels that round-trip through JSON as their constant names.
 */
package io.gallero.sdk.ui_v2.common.camera

import kotlin.jvm.JvmStatic

enum class CapturePhotoQualityPrioritization {
    SPEED,
    BALANCED,
    QUALITY;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CapturePhotoQualityPrioritization {
            // Unknown or miscased names throw IllegalArgumentException.
            return valueOf(json)
        }

    }
}
