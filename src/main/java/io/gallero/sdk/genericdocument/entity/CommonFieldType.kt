/*
 * Names the common kinds of document field, stored in JSON as the constant's exact name.
 */
package io.gallero.sdk.genericdocument.entity

import kotlin.jvm.JvmStatic

public enum class CommonFieldType {
    ID,
    SURNAME,
    MAIDEN_NAME,
    GIVEN_NAMES,
    BIRTH_DATE,
    NATIONALITY,
    BIRTHPLACE,
    EXPIRY_DATE,
    EYE_COLOR,
    HEIGHT,
    ISSUE_DATE,
    ISSUING_AUTHORITY,
    ADDRESS,
    PSEUDONYM,
    MRZ,
    COUNTRY_CODE,
    GENDER,
    SIGNATURE,
    PHOTO,
    VALID_FROM_DATE,
    ROUTING_NUMBER,
    ACCOUNT_NUMBER,
    PLACE_OF_ISSUE,
    TITLE_TYPE,
    REMARKS,
    NAME,
    CARD_ACCESS_NUMBER;

    fun toJson(): String = name

    companion object {
        /**
         * Inverse of toJson: it takes the exact, case-sensitive constant name, so an unknown
         * string throws IllegalArgumentException from valueOf.
         */
        @JvmStatic
        fun fromJson(json: String): CommonFieldType = valueOf(json)
    }
}
