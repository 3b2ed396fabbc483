package io.gallero.sdk.tiff.model

enum class Binarization {
    DISABLED,
    ENABLED,

    /**
     * The module performs binarization, if the binarization filter is a parameter of the **tiffGeneratorParameters**,
     * otherwise, binarization is disabled.
     */
    ENABLED_IF_BINARIZATION_FILTER_SET;

    /**
     * The constant name is the JSON form. Renaming a constant breaks stored JSON, and fromJson
     * throws IllegalArgumentException for an unknown name.
     */
    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): Binarization =
            Binarization.valueOf(json)
    }
}
