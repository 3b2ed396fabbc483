/*
 * Lists the two credit card scanning modes, which are serialized as their exact constant names.
 */
package io.gallero.sdk.creditcard

enum class CreditCardScanningMode  {

    LIVE,
    SINGLE_SHOT;

    fun toJson(): String {
        return this.name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): CreditCardScanningMode {
            return CreditCardScanningMode.valueOf(json)
        }
    }
}
