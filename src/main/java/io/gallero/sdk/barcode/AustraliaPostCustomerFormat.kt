/*
 * Lists two customer formats and converts each to and from JSON as its exact constant name.
 */
package io.gallero.sdk.barcode

enum class AustraliaPostCustomerFormat {
    NUMERIC,
    ALPHA_NUMERIC;

    fun toJson() : String {
        return name;
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String) : AustraliaPostCustomerFormat {
            return valueOf(json)
        }
    }
}
