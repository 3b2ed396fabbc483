/*
 * Scanning mode whose JSON form is its constant name; fromJson's valueOf throws
 * IllegalArgumentException on any other string.
 */
package io.gallero.sdk.mrz

enum class  MrzScanningMode  {
    LIVE,
    SINGLE_SHOT;

    fun toJson(): String {
        return this.name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): MrzScanningMode {
            return valueOf(json)
        }
    }
}
