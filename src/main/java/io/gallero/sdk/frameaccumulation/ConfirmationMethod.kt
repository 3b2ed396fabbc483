package io.gallero.sdk.frameaccumulation

/**
 * Enum to specify which method is used to confirm a recognized value.
 */
enum class ConfirmationMethod {

    /**
     * The value is confirmed when the exact same string is recognized in minConfirmations frames
     *  (frames don't have to be consecutive)
     */
    EXACT,

    /**
     * The value is confirmed when minConfirmations frames recognized a similar string,
     * and the common characters are in the same positions.
     */
    INTERPOLATE;

    /**
     * Serialized as the constant name, so renaming a constant breaks JSON that was already
     * written.
     */
    fun toJson() = this.name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for unknown names.
         */
        @JvmStatic
        fun fromJson(json: String) = ConfirmationMethod.valueOf(json)
    }
}
