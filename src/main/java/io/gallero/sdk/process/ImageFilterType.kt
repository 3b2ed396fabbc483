/*
 * Maps each filter to a fixed integer code and a string name, and finds the filter for a code
 * through a SparseArray that the companion object fills once from values(). getByCode throws for
 * any code without a filter, and each read of binarizationFilters builds a new list.
 */
package io.gallero.sdk.process

import android.util.SparseArray

@Deprecated(message = "Use io.gallero.imagefilters.ParametricFilter instead.")
enum class ImageFilterType private constructor(val code: Int, val filterName: String) {
    NONE(CodeConstants.CODE_NONE, "none"),
    COLOR_ENHANCED(CodeConstants.CODE_COLOR_ENHANCED, "color_enhanced"),
    GRAYSCALE(CodeConstants.CODE_GRAYSCALE, "grayscale"),
    PURE_GRAYSCALE(CodeConstants.CODE_PURE_GRAYSCALE, "pure_grayscale"),
    BINARIZED(CodeConstants.CODE_BINARIZED, "binarized"),
    COLOR_DOCUMENT(CodeConstants.CODE_COLOR_DOCUMENT, "color_document"),
    PURE_BINARIZED(CodeConstants.CODE_PURE_BINARIZED, "pure_binarized"),
    BACKGROUND_CLEAN(CodeConstants.CODE_BACKGROUND_CLEAN, "background_clean"),
    BLACK_AND_WHITE(CodeConstants.CODE_BLACK_AND_WHITE, "black_and_white"),
    OTSU_BINARIZATION(CodeConstants.CODE_OTSU_BINARIZATION, "otsu_binarization"),
    DEEP_BINARIZATION(CodeConstants.CODE_DEEP_BINARIZATION, "deep_binarization"),
    EDGE_HIGHLIGHT(CodeConstants.CODE_EDGE_HIGHLIGHT, "edge_highlight"),
    LOW_LIGHT_BINARIZATION(CodeConstants.CODE_LOW_LIGHT_BINARIZATION, "low_light_binarization"),
    LOW_LIGHT_BINARIZATION_2(CodeConstants.CODE_LOW_LIGHT_BINARIZATION_2, "low_light_binarization_2"),
    SENSITIVE_BINARIZATION(CodeConstants.CODE_SENSITIVE_BINARIZATION, "sensitive_binarization");

    /**
     * The codes are not contiguous: 5 to 10 and 12 are unused. PURE_GRAYSCALE is declared fourth
     * but has code 21, so an entry's ordinal is not its code.
     */
    object CodeConstants {
        const val CODE_NONE = 0
        const val CODE_COLOR_ENHANCED = 1
        const val CODE_GRAYSCALE = 2
        const val CODE_BINARIZED = 3
        const val CODE_COLOR_DOCUMENT = 4
        const val CODE_PURE_BINARIZED = 11
        const val CODE_BACKGROUND_CLEAN = 13
        const val CODE_BLACK_AND_WHITE = 14
        const val CODE_OTSU_BINARIZATION = 15
        const val CODE_DEEP_BINARIZATION = 16
        const val CODE_EDGE_HIGHLIGHT = 17
        const val CODE_LOW_LIGHT_BINARIZATION = 18
        const val CODE_LOW_LIGHT_BINARIZATION_2 = 19
        const val CODE_SENSITIVE_BINARIZATION = 20
        const val CODE_PURE_GRAYSCALE = 21
    }

    companion object {

        /**
         * The map is keyed by code and is only written in init. If two entries shared a code, the
         * later put would replace the earlier one.
         */
        private val code2Type = SparseArray<ImageFilterType>()

        init {
            // Every code is distinct, so each entry gets its own slot.
            for (type in values()) {
                code2Type.put(type.code, type)
            }
        }

        /**
         * List of filter types that are meant to be 'black and white' mode.
         *
         * @return list of filter types
         */
        @get:JvmStatic
        val binarizationFilters: List<ImageFilterType>
            get() = listOf(
                BINARIZED,
                DEEP_BINARIZATION,
                PURE_BINARIZED,
                LOW_LIGHT_BINARIZATION,
                LOW_LIGHT_BINARIZATION_2,
                OTSU_BINARIZATION
            )

        /**
         * For example, code 21 returns PURE_GRAYSCALE. Code 5 makes SparseArray.get return null,
         * so checkNotNull throws IllegalStateException with the message that names the code.
         */
        @JvmStatic
        fun getByCode(code: Int): ImageFilterType {
            return checkNotNull(code2Type.get(code)) { "No Optimization type for code: $code" }
        }
    }
}
