package io.gallero.sdk.document

/**
 * Possible statuses of the document detection process.
 */
enum class DocumentDetectionStatus {

    /**
     * No detection status was acquired yet. Could be always a default status before any detection was performed.
     */
    NOT_ACQUIRED,

    /**
     * Document detection was `OK`.
     */
    OK,

    /**
     * The detected document is ok, but it is focused too small and has not sufficient resolution to be scanned appropriately.
     */
    OK_BUT_TOO_SMALL,

    /**
     * The detected document is ok, but has bad angles. In this case the document is too tilted.
     */
    OK_BUT_BAD_ANGLES,

    /**
     * The detected document is ok, but has bad ratio. In this case the document is too wide or too tall.
     */
    OK_BUT_BAD_ASPECT_RATIO,

    /**
     * The detected document is ok, but the orientation is mismatching the
     * [DocumentScannerConfiguration.screenOrientation] in [DocumentScannerConfiguration].
     */
    OK_BUT_ORIENTATION_MISMATCH,

    /**
     * The detected document is ok, but is significantly offset from the image center.
     * It happens so much that the new detected polygon does not intersect at all with the
     * finder rectangle (SBCameraView) from the previous frame.
     */
    OK_BUT_OFF_CENTER,

    /**
     * The detected document is ok, but its image is too dark.
     */
    OK_BUT_TOO_DARK,

    /**
     * No document was detected.
     */
    ERROR_NOTHING_DETECTED,

    /**
     * The detected document is not ok because of too dark image brightness.
     */
    ERROR_TOO_DARK,

    /**
     * The detected document is not ok because the image is too noisy.
     */
    ERROR_TOO_NOISY;

    /**
     * Serialized as the constant name, so renaming a constant changes the JSON and stops older
     * values from being read.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for unknown names,
         * including an empty string. fromJson(toJson()) always returns the same constant.
         */
        @JvmStatic
        fun fromJson(json: String): DocumentDetectionStatus = valueOf(json)
    }
}
