package io.gallero.sdk.imagefilters

/**
 * Preset of the custom binarization filter. Its JSON form is the constant's name.
 */
enum class BinarizationFilterPreset {
    PRESET_4;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(value: String): BinarizationFilterPreset = valueOf(value)
    }
}
