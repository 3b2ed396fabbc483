/*
 * Lists the formats a parsed field value can take, serialized by exact constant name and read back
 * with valueOf.
 */
package io.gallero.sdk.genericdocument.entity

import kotlin.jvm.JvmStatic

public enum class FieldDataFormat {
    ISO_DATE,
    ISO_COUNTRY_ALPHA_2,
    ISO_COUNTRY_ALPHA_3,
    ISO_COUNTRY_NUMERIC,
    ISO_COUNTRY_NAME,
    GENDER;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): FieldDataFormat = valueOf(json)
    }
}
