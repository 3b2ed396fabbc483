/*
 * Maps a generic document tree onto typed Kotlin models for a medication plan. The root holds six
 * scalar fields, one Patient, one Doctor and any number of Subheadings, and each Subheading holds
 * notes, Medicines (each with Substances) and Prescriptions. Every property is an eager
 * initializer, so the whole tree is read from the GenericDocument once, inside the root
 * constructor, in declaration order. Each child document is passed straight into the nested
 * class's constructor. Each level reads its fields and child documents by literal key through the
 * documentmodel helpers, and lists those keys again as FieldNames constants and as dotted
 * NormalizedFieldNames prefixed with that level's DOCUMENT_NORMALIZED_TYPE.
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.getDocument
import documentmodel.getDocuments
import documentmodel.getField
import documentmodel.getFields

/**
 * Root model. Constructing it also constructs every nested model, so a failure anywhere below,
 * such as a missing Patient or Doctor, surfaces from this constructor.
 */
class DEMedicalPlan(document: GenericDocument) : DocumentModel(document) {

    /**
     * Returns the root's own type string. The same literal serves as DOCUMENT_NORMALIZED_TYPE
     * because the root has no parent prefix.
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    /**
     * Unlike the nested models, these top-level fields are typed non-null. So the possibly null
     * getField result goes to FieldModelFactory.create, not through ?.let, and the same value is
     * passed as both arguments.
     */
    val currentPage: FieldModel = getField(document, "CurrentPage").let { FieldModelFactory.create(it, it) }
    val documentVersionNumber: FieldModel = getField(document, "DocumentVersionNumber").let { FieldModelFactory.create(it, it) }
    val guid: FieldModel = getField(document, "GUID").let { FieldModelFactory.create(it, it) }
    val languageCountryCode: FieldModel = getField(document, "LanguageCountryCode").let { FieldModelFactory.create(it, it) }
    val patchVersionNumber: FieldModel = getField(document, "PatchVersionNumber").let { FieldModelFactory.create(it, it) }
    val totalNumberOfPages: FieldModel = getField(document, "TotalNumberOfPages").let { FieldModelFactory.create(it, it) }
    /**
     * Patient is required. If getDocument finds no child under "Patient", !! throws
     * NullPointerException and the whole DEMedicalPlan fails to construct. In return, callers can
     * rely on patient being non-null whenever a DEMedicalPlan exists.
     */
    val patient: Patient = Patient(getDocument(document, "Patient")!!)
    /**
     * Same rule as patient: a missing "Doctor" child aborts construction with a
     * NullPointerException.
     */
    val doctor: Doctor = Doctor(getDocument(document, "Doctor")!!)
    /**
     * Each child document under "Subheading" becomes one Subheading through the constructor
     * reference. When there are none the list is empty, not null, so callers can iterate without a
     * check.
     */
    val subheadings: List<Subheading> = getDocuments(document, "Subheading").map(::Subheading)

    /**
     * Raw keys for the root fields above. The initializers repeat these strings as literals
     * instead of referencing the constants, so renaming a key means editing both places.
     */
    object FieldNames {
        const val CURRENT_PAGE = "CurrentPage"
        const val DOCUMENT_VERSION_NUMBER = "DocumentVersionNumber"
        const val GUID = "GUID"
        const val LANGUAGE_COUNTRY_CODE = "LanguageCountryCode"
        const val PATCH_VERSION_NUMBER = "PatchVersionNumber"
        const val TOTAL_NUMBER_OF_PAGES = "TotalNumberOfPages"
    }

    /**
     * Each value is DOCUMENT_NORMALIZED_TYPE, then ".", then the matching raw key; for example
     * "DEMedicalPlan" + "." + "GUID" gives "DEMedicalPlan.GUID". They are literals, not computed,
     * so they have to be kept in step by hand.
     */
    object NormalizedFieldNames {
        const val CURRENT_PAGE = "DEMedicalPlan.CurrentPage"
        const val DOCUMENT_VERSION_NUMBER = "DEMedicalPlan.DocumentVersionNumber"
        const val GUID = "DEMedicalPlan.GUID"
        const val LANGUAGE_COUNTRY_CODE = "DEMedicalPlan.LanguageCountryCode"
        const val PATCH_VERSION_NUMBER = "DEMedicalPlan.PatchVersionNumber"
        const val TOTAL_NUMBER_OF_PAGES = "DEMedicalPlan.TotalNumberOfPages"
    }

    /**
     * Type strings for the root. Each nested class declares its own companion with the same member
     * names.
     */
    companion object {
        const val DOCUMENT_TYPE = "DEMedicalPlan"
        const val DOCUMENT_NORMALIZED_TYPE = "DEMedicalPlan"
    }

    /**
     * Nested, not inner, model for the patient child document. It holds no reference to the
     * enclosing DEMedicalPlan and sees only the GenericDocument it is given.
     */
    class Patient(document: GenericDocument) : DocumentModel(document) {

        /**
         * Unqualified DOCUMENT_TYPE resolves to Patient's own companion ("Patient"), which shadows
         * the outer DEMedicalPlan.DOCUMENT_TYPE. The same scoping applies in every nested class
         * below.
         */
        override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

        /**
         * Unlike the root fields, each patient field is optional. When getField returns null the
         * ?.let block is skipped and the property stays null; otherwise the raw field is wrapped
         * directly with the FieldModel constructor rather than FieldModelFactory.
         */
        val allergiesAndIntolerances: FieldModel? = getField(document, "AllergiesAndIntolerances")?.let { FieldModel(it) }
        val birthDate: FieldModel? = getField(document, "BirthDate")?.let { FieldModel(it) }
        val breastFeeding: FieldModel? = getField(document, "BreastFeeding")?.let { FieldModel(it) }
        val creatinineValue: FieldModel? = getField(document, "CreatinineValue")?.let { FieldModel(it) }
        val firstName: FieldModel? = getField(document, "FirstName")?.let { FieldModel(it) }
        val gender: FieldModel? = getField(document, "Gender")?.let { FieldModel(it) }
        val height: FieldModel? = getField(document, "Height")?.let { FieldModel(it) }
        val lastName: FieldModel? = getField(document, "LastName")?.let { FieldModel(it) }
        val patientFreeText: FieldModel? = getField(document, "PatientFreeText")?.let { FieldModel(it) }
        val patientID: FieldModel? = getField(document, "PatientID")?.let { FieldModel(it) }
        val preName: FieldModel? = getField(document, "PreName")?.let { FieldModel(it) }
        val pregnant: FieldModel? = getField(document, "Pregnant")?.let { FieldModel(it) }
        val suffix: FieldModel? = getField(document, "Suffix")?.let { FieldModel(it) }
        val title: FieldModel? = getField(document, "Title")?.let { FieldModel(it) }
        val weight: FieldModel? = getField(document, "Weight")?.let { FieldModel(it) }

        object FieldNames {
            const val ALLERGIES_AND_INTOLERANCES = "AllergiesAndIntolerances"
            const val BIRTH_DATE = "BirthDate"
            const val BREAST_FEEDING = "BreastFeeding"
            const val CREATININE_VALUE = "CreatinineValue"
            const val FIRST_NAME = "FirstName"
            const val GENDER = "Gender"
            const val HEIGHT = "Height"
            const val LAST_NAME = "LastName"
            const val PATIENT_FREE_TEXT = "PatientFreeText"
            const val PATIENT_ID = "PatientID"
            const val PREGNANT = "Pregnant"
            const val PRE_NAME = "PreName"
            const val SUFFIX = "Suffix"
            const val TITLE = "Title"
            const val WEIGHT = "Weight"
        }

        /**
         * Patient keys carry the prefix "DEMedicalPlan.Patient", which is the
         * DOCUMENT_NORMALIZED_TYPE below; for example "DEMedicalPlan.Patient" + "." + "Weight"
         * gives WEIGHT.
         */
        object NormalizedFieldNames {
            const val ALLERGIES_AND_INTOLERANCES = "DEMedicalPlan.Patient.AllergiesAndIntolerances"
            const val BIRTH_DATE = "DEMedicalPlan.Patient.BirthDate"
            const val BREAST_FEEDING = "DEMedicalPlan.Patient.BreastFeeding"
            const val CREATININE_VALUE = "DEMedicalPlan.Patient.CreatinineValue"
            const val FIRST_NAME = "DEMedicalPlan.Patient.FirstName"
            const val GENDER = "DEMedicalPlan.Patient.Gender"
            const val HEIGHT = "DEMedicalPlan.Patient.Height"
            const val LAST_NAME = "DEMedicalPlan.Patient.LastName"
            const val PATIENT_FREE_TEXT = "DEMedicalPlan.Patient.PatientFreeText"
            const val PATIENT_ID = "DEMedicalPlan.Patient.PatientID"
            const val PREGNANT = "DEMedicalPlan.Patient.Pregnant"
            const val PRE_NAME = "DEMedicalPlan.Patient.PreName"
            const val SUFFIX = "DEMedicalPlan.Patient.Suffix"
            const val TITLE = "DEMedicalPlan.Patient.Title"
            const val WEIGHT = "DEMedicalPlan.Patient.Weight"
        }

        /**
         * DOCUMENT_TYPE is the short child name, while DOCUMENT_NORMALIZED_TYPE is the dotted path
         * from the root.
         */
        companion object {
            const val DOCUMENT_TYPE = "Patient"
            const val DOCUMENT_NORMALIZED_TYPE = "DEMedicalPlan.Patient"
        }
    }

    /**
     * Model for the doctor child. Every field is read with the same optional pattern as Patient,
     * so a Doctor document with none of these keys still constructs, with all properties null.
     */
    class Doctor(document: GenericDocument) : DocumentModel(document) {

        override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

        val doctorNumber: FieldModel? = getField(document, "DoctorNumber")?.let { FieldModel(it) }
        val email: FieldModel? = getField(document, "Email")?.let { FieldModel(it) }
        val hospitalID: FieldModel? = getField(document, "HospitalID")?.let { FieldModel(it) }
        val issuerName: FieldModel? = getField(document, "IssuerName")?.let { FieldModel(it) }
        val issuingDateAndTime: FieldModel? = getField(document, "IssuingDateAndTime")?.let { FieldModel(it) }
        val pharmacyID: FieldModel? = getField(document, "PharmacyID")?.let { FieldModel(it) }
        val place: FieldModel? = getField(document, "Place")?.let { FieldModel(it) }
        val postalCode: FieldModel? = getField(document, "PostalCode")?.let { FieldModel(it) }
        val street: FieldModel? = getField(document, "Street")?.let { FieldModel(it) }
        val telephoneNumber: FieldModel? = getField(document, "TelephoneNumber")?.let { FieldModel(it) }

        object FieldNames {
            const val DOCTOR_NUMBER = "DoctorNumber"
            const val EMAIL = "Email"
            const val HOSPITAL_ID = "HospitalID"
            const val ISSUER_NAME = "IssuerName"
            const val ISSUING_DATE_AND_TIME = "IssuingDateAndTime"
            const val PHARMACY_ID = "PharmacyID"
            const val PLACE = "Place"
            const val POSTAL_CODE = "PostalCode"
            const val STREET = "Street"
            const val TELEPHONE_NUMBER = "TelephoneNumber"
        }

        /**
         * Normalized keys carry the prefix "DEMedicalPlan.Doctor"; for example DOCTOR_NUMBER is
         * "DEMedicalPlan.Doctor" + "." + "DoctorNumber".
         */
        object NormalizedFieldNames {
            const val DOCTOR_NUMBER = "DEMedicalPlan.Doctor.DoctorNumber"
            const val EMAIL = "DEMedicalPlan.Doctor.Email"
            const val HOSPITAL_ID = "DEMedicalPlan.Doctor.HospitalID"
            const val ISSUER_NAME = "DEMedicalPlan.Doctor.IssuerName"
            const val ISSUING_DATE_AND_TIME = "DEMedicalPlan.Doctor.IssuingDateAndTime"
            const val PHARMACY_ID = "DEMedicalPlan.Doctor.PharmacyID"
            const val PLACE = "DEMedicalPlan.Doctor.Place"
            const val POSTAL_CODE = "DEMedicalPlan.Doctor.PostalCode"
            const val STREET = "DEMedicalPlan.Doctor.Street"
            const val TELEPHONE_NUMBER = "DEMedicalPlan.Doctor.TelephoneNumber"
        }

        companion object {
            const val DOCUMENT_TYPE = "Doctor"
            const val DOCUMENT_NORMALIZED_TYPE = "DEMedicalPlan.Doctor"
        }
    }

    /**
     * One subheading section. It is the only level with two kinds of repeated child documents,
     * Medicine and Prescription, plus a repeated field.
     */
    class Subheading(document: GenericDocument) : DocumentModel(document) {

        override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

        /**
         * "GeneralNote" may occur several times, so getFields collects every match into a list,
         * empty when there are none, instead of the single nullable FieldModel used for other
         * keys. Medicine has a separate, single generalNotes read from the key "GeneralNotes".
         */
        val generalNotes: List<FieldModel> = getFields(document, "GeneralNote").map { FieldModel(it) }
        val keyWords: FieldModel? = getField(document, "KeyWords")?.let { FieldModel(it) }
        val subheadingFreeText: FieldModel? = getField(document, "SubheadingFreeText")?.let { FieldModel(it) }
        /**
         * Medicines and prescriptions are built from two separate child lists, so any interleaving
         * between the two kinds is not represented. Within each list, the order is whatever
         * getDocuments returns.
         */
        val medicines: List<Medicine> = getDocuments(document, "Medicine").map(::Medicine)
        val prescriptions: List<Prescription> = getDocuments(document, "Prescription").map(::Prescription)

        object FieldNames {
            const val GENERAL_NOTE = "GeneralNote"
            const val KEY_WORDS = "KeyWords"
            const val SUBHEADING_FREE_TEXT = "SubheadingFreeText"
        }

        /**
         * These paths extend the dotted prefix one level below the root; for example
         * "DEMedicalPlan.Subheading" + "." + "KeyWords" gives KEY_WORDS.
         */
        object NormalizedFieldNames {
            const val GENERAL_NOTE = "DEMedicalPlan.Subheading.GeneralNote"
            const val KEY_WORDS = "DEMedicalPlan.Subheading.KeyWords"
            const val SUBHEADING_FREE_TEXT = "DEMedicalPlan.Subheading.SubheadingFreeText"
        }

        /**
         * Model for a single medicine entry. Its schedule is split across the Morning, Midday,
         * Evening and Night fields, and each is read independently and may be null.
         */
        class Medicine(document: GenericDocument) : DocumentModel(document) {

            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            val dosageForm: FieldModel? = getField(document, "DosageForm")?.let { FieldModel(it) }
            val dosageFormFreeText: FieldModel? = getField(document, "DosageFormFreeText")?.let { FieldModel(it) }
            val dosageFreeText: FieldModel? = getField(document, "DosageFreeText")?.let { FieldModel(it) }
            val dosingUnit: FieldModel? = getField(document, "DosingUnit")?.let { FieldModel(it) }
            val dosingUnitFreeText: FieldModel? = getField(document, "DosingUnitFreeText")?.let { FieldModel(it) }
            val drugName: FieldModel? = getField(document, "DrugName")?.let { FieldModel(it) }
            val evening: FieldModel? = getField(document, "Evening")?.let { FieldModel(it) }
            val generalNotes: FieldModel? = getField(document, "GeneralNotes")?.let { FieldModel(it) }
            val midday: FieldModel? = getField(document, "Midday")?.let { FieldModel(it) }
            val morning: FieldModel? = getField(document, "Morning")?.let { FieldModel(it) }
            val night: FieldModel? = getField(document, "Night")?.let { FieldModel(it) }
            val pharmaceuticalNumber: FieldModel? = getField(document, "PharmaceuticalNumber")?.let { FieldModel(it) }
            val reasonForTreatment: FieldModel? = getField(document, "ReasonForTreatment")?.let { FieldModel(it) }
            val relevantInfo: FieldModel? = getField(document, "RelevantInfo")?.let { FieldModel(it) }
            /**
             * Each "Substance" child becomes a Substance model. The list is empty when the
             * medicine has no such children.
             */
            val substances: List<Substance> = getDocuments(document, "Substance").map(::Substance)

            /**
             * Only field keys appear here. The child document key "Substance" exists only as a
             * literal in the initializer above.
             */
            object FieldNames {
                const val DOSAGE_FORM = "DosageForm"
                const val DOSAGE_FORM_FREE_TEXT = "DosageFormFreeText"
                const val DOSAGE_FREE_TEXT = "DosageFreeText"
                const val DOSING_UNIT = "DosingUnit"
                const val DOSING_UNIT_FREE_TEXT = "DosingUnitFreeText"
                const val DRUG_NAME = "DrugName"
                const val EVENING = "Evening"
                const val GENERAL_NOTES = "GeneralNotes"
                const val MIDDAY = "Midday"
                const val MORNING = "Morning"
                const val NIGHT = "Night"
                const val PHARMACEUTICAL_NUMBER = "PharmaceuticalNumber"
                const val REASON_FOR_TREATMENT = "ReasonForTreatment"
                const val RELEVANT_INFO = "RelevantInfo"
            }

            /**
             * Four-level prefix; for example "DEMedicalPlan.Subheading.Medicine" + "." +
             * "DrugName" gives DRUG_NAME.
             */
            object NormalizedFieldNames {
                const val DOSAGE_FORM = "DEMedicalPlan.Subheading.Medicine.DosageForm"
                const val DOSAGE_FORM_FREE_TEXT = "DEMedicalPlan.Subheading.Medicine.DosageFormFreeText"
                const val DOSAGE_FREE_TEXT = "DEMedicalPlan.Subheading.Medicine.DosageFreeText"
                const val DOSING_UNIT = "DEMedicalPlan.Subheading.Medicine.DosingUnit"
                const val DOSING_UNIT_FREE_TEXT = "DEMedicalPlan.Subheading.Medicine.DosingUnitFreeText"
                const val DRUG_NAME = "DEMedicalPlan.Subheading.Medicine.DrugName"
                const val EVENING = "DEMedicalPlan.Subheading.Medicine.Evening"
                const val GENERAL_NOTES = "DEMedicalPlan.Subheading.Medicine.GeneralNotes"
                const val MIDDAY = "DEMedicalPlan.Subheading.Medicine.Midday"
                const val MORNING = "DEMedicalPlan.Subheading.Medicine.Morning"
                const val NIGHT = "DEMedicalPlan.Subheading.Medicine.Night"
                const val PHARMACEUTICAL_NUMBER = "DEMedicalPlan.Subheading.Medicine.PharmaceuticalNumber"
                const val REASON_FOR_TREATMENT = "DEMedicalPlan.Subheading.Medicine.ReasonForTreatment"
                const val RELEVANT_INFO = "DEMedicalPlan.Subheading.Medicine.RelevantInfo"
            }

            /**
             * Deepest model in the tree: a leaf with two optional fields and no child documents.
             */
            class Substance(document: GenericDocument) : DocumentModel(document) {

                override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

                /**
                 * Both fields are optional, so a Substance document with neither key still
                 * constructs, with both properties null.
                 */
                val activeSubstance: FieldModel? = getField(document, "ActiveSubstance")?.let { FieldModel(it) }
                val potency: FieldModel? = getField(document, "Potency")?.let { FieldModel(it) }

                object FieldNames {
                    const val ACTIVE_SUBSTANCE = "ActiveSubstance"
                    const val POTENCY = "Potency"
                }

                /**
                 * The prefix is the full path from the root through Subheading and Medicine to
                 * Substance, matching DOCUMENT_NORMALIZED_TYPE in the companion below.
                 */
                object NormalizedFieldNames {
                    const val ACTIVE_SUBSTANCE = "DEMedicalPlan.Subheading.Medicine.Substance.ActiveSubstance"
                    const val POTENCY = "DEMedicalPlan.Subheading.Medicine.Substance.Potency"
                }

                companion object {
                    const val DOCUMENT_TYPE = "Substance"
                    const val DOCUMENT_NORMALIZED_TYPE = "DEMedicalPlan.Subheading.Medicine.Substance"
                }
            }

            companion object {
                const val DOCUMENT_TYPE = "Medicine"
                const val DOCUMENT_NORMALIZED_TYPE = "DEMedicalPlan.Subheading.Medicine"
            }
        }

        /**
         * Leaf model for a prescription entry inside a subheading, with two optional fields and no
         * children.
         */
        class Prescription(document: GenericDocument) : DocumentModel(document) {

            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            val generalInformation: FieldModel? = getField(document, "GeneralInformation")?.let { FieldModel(it) }
            val prescriptionFreeText: FieldModel? = getField(document, "PrescriptionFreeText")?.let { FieldModel(it) }

            object FieldNames {
                const val GENERAL_INFORMATION = "GeneralInformation"
                const val PRESCRIPTION_FREE_TEXT = "PrescriptionFreeText"
            }

            object NormalizedFieldNames {
                const val GENERAL_INFORMATION = "DEMedicalPlan.Subheading.Prescription.GeneralInformation"
                const val PRESCRIPTION_FREE_TEXT = "DEMedicalPlan.Subheading.Prescription.PrescriptionFreeText"
            }

            companion object {
                const val DOCUMENT_TYPE = "Prescription"
                const val DOCUMENT_NORMALIZED_TYPE = "DEMedicalPlan.Subheading.Prescription"
            }
        }

        /**
         * Subheading's type strings, declared after its nested Medicine and Prescription classes.
         * Declaration order does not matter here, because unqualified names resolve by scope and
         * not by position in the file.
         */
        companion object {
            const val DOCUMENT_TYPE = "Subheading"
            const val DOCUMENT_NORMALIZED_TYPE = "DEMedicalPlan.Subheading"
        }
    }
}
