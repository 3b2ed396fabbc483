package io.gallero.sdk.barcode

enum class Gs1Handling {
    /** Parse the barcode data into GS1 element strings. May contain invalid element strings. */
    PARSE,
    /** Parse the barcode data into GS1 element strings. GS1 element strings are structure validated. */
    VALIDATE_STRUCTURE,
    /** Parse the barcode data into GS1 element strings. GS1 element strings are structure validated and decoded. */
    DECODE_STRUCTURE,
    /** Parse the barcode data into GS1 element strings. GS1 element strings are full validated. */
    VALIDATE_FULL,
    /** Parse the barcode data into GS1 element strings. GS1 element strings are full validated and decoded. */
    DECODE_FULL;

    /** Returns the JSON representation, which is the constant's name. */
    fun toJson(): String = name

    companion object {
        /**
         * fromJson accepts only exact constant names and throws IllegalArgumentException
         * otherwise. The constants run from parse-only to full validation with decoding.
         */
        @JvmStatic
        fun fromJson(json: String): Gs1Handling = valueOf(json)
    }
}
