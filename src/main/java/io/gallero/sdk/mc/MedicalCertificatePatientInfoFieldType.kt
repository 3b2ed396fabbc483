package io.gallero.sdk.mc

/**
 * An identifier of the field which type and content it represents.
 *
 * @property INSURANCE_PROVIDER field contains name of the insurance provider.
 *
 * @property FIRST_NAME field contains first name of the insured person.
 *
 * @property LAST_NAME field contains last name of the insured person.
 *
 * @property ADDRESS_STRING1 field contains first line of the address of the insured person.
 *
 * @property ADDRESS_STRING2 field contains second line of the address of the insured person.
 *
 * @property DIAGNOSE field contains diagnosis of the insured person.
 *
 * @property HEALTH_INSURANCE_NUMBER field contains health insurance number of the insured person.
 *
 * @property INSURED_PERSON_NUMBER field contains insured person number.
 *
 * @property STATUS field contains employer data including name and address of the employer.
 *
 * @property PLACE_OF_OPERATION_NUMBER field contains place of operation number.
 *
 * @property DOCTOR_NUMBER field contains physician’s number.
 *
 * @property UNDEFINED field contains undefined data about the certificate.
 */

enum class MedicalCertificatePatientInfoFieldType {

    INSURANCE_PROVIDER,
    FIRST_NAME,
    LAST_NAME,
    ADDRESS_STRING1,
    ADDRESS_STRING2,
    DIAGNOSE,
    HEALTH_INSURANCE_NUMBER,
    INSURED_PERSON_NUMBER,
    STATUS,
    PLACE_OF_OPERATION_NUMBER,
    DOCTOR_NUMBER,
    UNDEFINED;

    /**
     * The JSON form is the constant's name, and fromJson reads it back with valueOf. Renaming a
     * constant therefore breaks reading previously written JSON.
     */
    fun toJson() = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for any string that is not
         * an exact constant name, such as "first_name".
         */
        @JvmStatic
        fun fromJson(json: String): MedicalCertificatePatientInfoFieldType = valueOf(json)
    }
}
