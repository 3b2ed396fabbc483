/*
 * Names the check box kinds a certificate can carry, with UNKNOWN as the data class default.
 */
package io.gallero.sdk.mc

enum class MedicalCertificateCheckBoxType {
  UNKNOWN,
  WORK_ACCIDENT,
  ASSIGNED_TO_ACCIDENT_INSURANCE_DOCTOR,
  INITIAL_CERTIFICATE,
  RENEWED_CERTIFICATE,
  INSURED_PAY_CASE,
  FINAL_CERTIFICATE,
  REQUIRES_CARE_YES,
  REQUIRES_CARE_NO,
  ACCIDENT_YES,
  ACCIDENT_NO,
  OTHER_ACCIDENT,
  ENTITLEMENT_TO_CONTINUED_PAYMENT_YES,
  ENTITLEMENT_TO_CONTINUED_PAYMENT_NO,
  SICK_PAY_WAS_CLAIMED_NO,
  SICK_PAY_WAS_CLAIMED_YES,
  SINGLE_PARENT_NO,
  SINGLE_PARENT_YES;

  fun toJson(): String = this.name

  companion object {
    @JvmStatic
    fun fromJson(json: String): MedicalCertificateCheckBoxType {
      return MedicalCertificateCheckBoxType.valueOf(json)
    }
  }
}
