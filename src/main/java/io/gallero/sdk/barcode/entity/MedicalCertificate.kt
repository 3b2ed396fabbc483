/*
 * Wraps a GenericDocument as a typed view of a medical certificate with twenty-one optional
 * fields. Each property is computed once during construction, after the DocumentModel superclass
 * constructor has run. findField looks up the short name from FieldNames, and a FieldModel is
 * built only when the field is found; otherwise the property stays null. NormalizedFieldNames
 * builds type-qualified names from the companion's type string and the same short names, so both
 * objects must stay in step when a field is added.
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.findField

class MedicalCertificate(document: GenericDocument) : DocumentModel(document) {

    /**
     * Returns the const string rather than an instance property, so the result is valid even when
     * read from the superclass constructor, before the field properties are set.
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_NORMALIZED_TYPE

    /**
     * The safe call makes every property here nullable: a certificate missing a field yields null
     * instead of a FieldModel, so callers must check each one. Unlike IDCardPDF417, the FieldModel
     * constructor is called directly rather than through FieldModelFactory.
     */
    val accident: FieldModel? = document.findField(FieldNames.ACCIDENT)?.let { FieldModel(it) }

    val assignedToAccidentInsuranceDoctor: FieldModel? = document.findField(FieldNames.ASSIGNED_TO_ACCIDENT_INSURANCE_DOCTOR)?.let { FieldModel(it) }

    val birthDate: FieldModel? = document.findField(FieldNames.BIRTH_DATE)?.let { FieldModel(it) }

    /**
     * The From and Until values are looked up independently, so either can be present without the
     * other, and nothing here relates their dates.
     */
    val childNeedsCareFrom: FieldModel? = document.findField(FieldNames.CHILD_NEEDS_CARE_FROM)?.let { FieldModel(it) }

    val childNeedsCareUntil: FieldModel? = document.findField(FieldNames.CHILD_NEEDS_CARE_UNTIL)?.let { FieldModel(it) }

    val diagnose: FieldModel? = document.findField(FieldNames.DIAGNOSE)?.let { FieldModel(it) }

    val diagnosedOn: FieldModel? = document.findField(FieldNames.DIAGNOSED_ON)?.let { FieldModel(it) }

    val doctorNumber: FieldModel? = document.findField(FieldNames.DOCTOR_NUMBER)?.let { FieldModel(it) }

    val documentDate: FieldModel? = document.findField(FieldNames.DOCUMENT_DATE)?.let { FieldModel(it) }

    val firstName: FieldModel? = document.findField(FieldNames.FIRST_NAME)?.let { FieldModel(it) }

    val healthInsuranceNumber: FieldModel? = document.findField(FieldNames.HEALTH_INSURANCE_NUMBER)?.let { FieldModel(it) }

    /**
     * As with the child-care pair, Since and Until are separate lookups and may each be null on
     * their own.
     */
    val incapableOfWorkSince: FieldModel? = document.findField(FieldNames.INCAPABLE_OF_WORK_SINCE)?.let { FieldModel(it) }

    val incapableOfWorkUntil: FieldModel? = document.findField(FieldNames.INCAPABLE_OF_WORK_UNTIL)?.let { FieldModel(it) }

    val initialCertificate: FieldModel? = document.findField(FieldNames.INITIAL_CERTIFICATE)?.let { FieldModel(it) }

    val insuredPersonNumber: FieldModel? = document.findField(FieldNames.INSURED_PERSON_NUMBER)?.let { FieldModel(it) }

    val lastName: FieldModel? = document.findField(FieldNames.LAST_NAME)?.let { FieldModel(it) }

    val placeOfOperationNumber: FieldModel? = document.findField(FieldNames.PLACE_OF_OPERATION_NUMBER)?.let { FieldModel(it) }

    val renewedCertificate: FieldModel? = document.findField(FieldNames.RENEWED_CERTIFICATE)?.let { FieldModel(it) }

    val requiresCare: FieldModel? = document.findField(FieldNames.REQUIRES_CARE)?.let { FieldModel(it) }

    val status: FieldModel? = document.findField(FieldNames.STATUS)?.let { FieldModel(it) }

    val workAccident: FieldModel? = document.findField(FieldNames.WORK_ACCIDENT)?.let { FieldModel(it) }

    /**
     * DOCUMENT_NORMALIZED_TYPE and DOCUMENT_TYPE hold the same string here, and it matches the
     * names of the MedicalCertificate constant in RootDocumentType.
     */
    companion object {
        const val DOCUMENT_NORMALIZED_TYPE = "MedicalCertificate"
        const val DOCUMENT_TYPE = "MedicalCertificate"
    }

    /**
     * The nested object reaches the companion's DOCUMENT_NORMALIZED_TYPE by simple name, so
     * ACCIDENT becomes MedicalCertificate.Accident. The prefix keeps this FirstName apart from
     * IDCardPDF417.FirstName.
     */
    object NormalizedFieldNames {
        const val ACCIDENT = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.ACCIDENT}"
        const val ASSIGNED_TO_ACCIDENT_INSURANCE_DOCTOR = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.ASSIGNED_TO_ACCIDENT_INSURANCE_DOCTOR}"
        const val BIRTH_DATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.BIRTH_DATE}"
        const val CHILD_NEEDS_CARE_FROM = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.CHILD_NEEDS_CARE_FROM}"
        const val CHILD_NEEDS_CARE_UNTIL = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.CHILD_NEEDS_CARE_UNTIL}"
        const val DIAGNOSE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.DIAGNOSE}"
        const val DIAGNOSED_ON = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.DIAGNOSED_ON}"
        const val DOCTOR_NUMBER = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.DOCTOR_NUMBER}"
        const val DOCUMENT_DATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.DOCUMENT_DATE}"
        const val FIRST_NAME = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.FIRST_NAME}"
        const val HEALTH_INSURANCE_NUMBER = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.HEALTH_INSURANCE_NUMBER}"
        const val INCAPABLE_OF_WORK_SINCE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.INCAPABLE_OF_WORK_SINCE}"
        const val INCAPABLE_OF_WORK_UNTIL = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.INCAPABLE_OF_WORK_UNTIL}"
        const val INITIAL_CERTIFICATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.INITIAL_CERTIFICATE}"
        const val INSURED_PERSON_NUMBER = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.INSURED_PERSON_NUMBER}"
        const val LAST_NAME = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.LAST_NAME}"
        const val PLACE_OF_OPERATION_NUMBER = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.PLACE_OF_OPERATION_NUMBER}"
        const val RENEWED_CERTIFICATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.RENEWED_CERTIFICATE}"
        const val REQUIRES_CARE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.REQUIRES_CARE}"
        const val STATUS = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.STATUS}"
        const val WORK_ACCIDENT = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.WORK_ACCIDENT}"
    }

    /**
     * findField matches these short names against the document. They are not unique across
     * document types, since FirstName also appears in IDCardPDF417, so only the normalized form
     * carries the type.
     */
    object FieldNames {
        const val ACCIDENT = "Accident"
        const val ASSIGNED_TO_ACCIDENT_INSURANCE_DOCTOR = "AssignedToAccidentInsuranceDoctor"
        const val BIRTH_DATE = "BirthDate"
        const val CHILD_NEEDS_CARE_FROM = "ChildNeedsCareFrom"
        const val CHILD_NEEDS_CARE_UNTIL = "ChildNeedsCareUntil"
        const val DIAGNOSE = "Diagnose"
        const val DIAGNOSED_ON = "DiagnosedOn"
        const val DOCTOR_NUMBER = "DoctorNumber"
        const val DOCUMENT_DATE = "DocumentDate"
        const val FIRST_NAME = "FirstName"
        const val HEALTH_INSURANCE_NUMBER = "HealthInsuranceNumber"
        const val INCAPABLE_OF_WORK_SINCE = "IncapableOfWorkSince"
        const val INCAPABLE_OF_WORK_UNTIL = "IncapableOfWorkUntil"
        const val INITIAL_CERTIFICATE = "InitialCertificate"
        const val INSURED_PERSON_NUMBER = "InsuredPersonNumber"
        const val LAST_NAME = "LastName"
        const val PLACE_OF_OPERATION_NUMBER = "PlaceOfOperationNumber"
        const val RENEWED_CERTIFICATE = "RenewedCertificate"
        const val REQUIRES_CARE = "RequiresCare"
        const val STATUS = "Status"
        const val WORK_ACCIDENT = "WorkAccident"
    }
}
