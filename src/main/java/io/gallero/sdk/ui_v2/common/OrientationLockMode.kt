/*
 * Lists the orientation lock modes, serialized by constant name; fromJson uses valueOf, so unknown
 * or differently cased strings throw IllegalArgumentException.
 */
package io.gallero.sdk.ui_v2.common

enum class OrientationLockMode {
    NONE,
    PORTRAIT,
    LANDSCAPE;

    fun toJson(): String = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String): OrientationLockMode {
            return OrientationLockMode.valueOf(json)
        }
    }
}
