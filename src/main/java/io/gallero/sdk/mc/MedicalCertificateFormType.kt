/*
 * Lists the medical certificate form variants; JSON uses the constant name, and fromJson throws on
 * an unmatched string rather than returning UNKNOWN.
 */
package io.gallero.sdk.mc

enum class MedicalCertificateFormType {
    UNKNOWN,
    FORM_1A,
    FORM_1B,
    FORM_1C,
    FORM_1D,
    FORM_21A,
    FORM_21A_BACK,
    FORM_1B_CUSTOM;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): MedicalCertificateFormType {
            return MedicalCertificateFormType.valueOf(json)
        }
    }
}
