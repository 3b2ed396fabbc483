package io.gallero.sdk.creditcard

enum class CreditCardScanningStatus {

    /**
     * Success
     */
    SUCCESS,

    /**
     * Nothing found
     */
    ERROR_NOTHING_FOUND,

    /**
     * Incomplete credit card is detected
     */
    INCOMPLETE;

    /**
     * The JSON form is the constant name, so renaming a constant breaks existing JSON.
     */
    fun toJson(): String = name

    companion object {

        @JvmStatic
        fun fromJson(json: String): CreditCardScanningStatus = valueOf(json)
    }
}
