package io.gallero.sdk.ui_v2.document.configuration

enum class AcknowledgementMode {
    /**
     * The acknowledgement screen will only appear if the document quality of the given document page image is BAD.
     */
    BAD_QUALITY,

    /**
     * The acknowledgement screen will always appear.
     */
    ALWAYS,

    /**
     * The acknowledgement screen will never appear.
     */
    NONE    ;

    fun toJson(): String {
        return name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): AcknowledgementMode {
            // Accepts only exact constant names, as toJson writes them. Anything else throws
            // IllegalArgumentException.
            return valueOf(json)
        }
    }
}
