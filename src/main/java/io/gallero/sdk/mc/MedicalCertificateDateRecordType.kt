/*
 * Lists the kinds of dates a medical certificate record can hold, stored in JSON as the constant's
 * name.
 */
package io.gallero.sdk.mc

enum class MedicalCertificateDateRecordType {
    INCAPABLE_OF_WORK_SINCE,
    INCAPABLE_OF_WORK_UNTIL,
    DIAGNOSED_ON,
    DOCUMENT_DATE,
    BIRTH_DATE,
    CHILD_NEEDS_CARE_FROM,
    CHILD_NEEDS_CARE_UNTIL,
    UNDEFINED;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): MedicalCertificateDateRecordType {
            // valueOf needs an exact constant name and throws IllegalArgumentException otherwise;
            // it never falls back to UNDEFINED.
            return MedicalCertificateDateRecordType.valueOf(json)
        }
    }
}
