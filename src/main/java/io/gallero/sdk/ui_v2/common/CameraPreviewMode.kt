package io.gallero.sdk.ui_v2.common

/**
 * Defines how the camera preview is displayed within the available space.
 */
public enum class CameraPreviewMode {
    /**
     * Camera preview fits in the available space.
     */
    FIT_IN,

    /**
     * Camera preview fills in the available space.
     */
    FILL_IN,
    ;

    /**
     * Returns the string representation of this object.
     */
    public fun toJson(): String {
        // The constant name is the serialized form, so renaming a constant breaks stored JSON.
        return this.name
    }

    public companion object {

        /**
         * Returns [CameraPreviewMode] object built from its string representation.
         */
        @JvmStatic
        public fun fromJson(json: String): CameraPreviewMode {
            // Matching is case-sensitive. An unknown string throws IllegalArgumentException.
            return CameraPreviewMode.valueOf(json)
        }
    }
}
