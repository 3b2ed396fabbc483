package io.gallero.sdk.documentdata.entity

import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.ImageFieldModel
import documentmodel.findDocument
import documentmodel.findField
import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * Generic Document Data for German passports.
 *
 * This Document Data entity contains following fields:
 *
 *     BirthDate                 | Date of birth
 *     Birthplace                | Place of birth
 *     CountryCode               | Country code
 *     ExpiryDate                | Date of expiry
 *     Gender                    | Sex
 *     GivenNames                | Given names
 *     ID                        | ID number
 *     IssueDate                 | Date of issue
 *     IssuingAuthority          | Issuing authority
 *     MaidenName                | Maiden name (may be absent)
 *     Nationality               | Nationality
 *     PassportType              | Type of document
 *     Photo                     | Face photo
 *     RawMRZ                    | Raw Machine Readable Zone data
 *     Signature                 | Signature photo
 *     Surname                   | Surname (Last name)
 *
 * It also contains a complex container:
 *
 *     MRZ                       | Data container, see the `MRZ` class
 */
public class DePassport(
    document: GenericDocument
) : DocumentModel(document) {

    /**
     * Property initializers run top to bottom during construction. The first required field
     * missing from the document makes `!!` throw NullPointerException, so no partly built
     * DePassport can exist.
     */
    public val birthDate: FieldModel = FieldModel(findField(document, FieldNames.BIRTH_DATE)!!)

    public val birthplace: FieldModel = FieldModel(findField(document, FieldNames.BIRTHPLACE)!!)

    public val countryCode: FieldModel = FieldModel(findField(document, FieldNames.COUNTRY_CODE)!!)

    public val expiryDate: FieldModel = FieldModel(findField(document, FieldNames.EXPIRY_DATE)!!)

    public val gender: FieldModel = FieldModel(findField(document, FieldNames.GENDER)!!)

    public val givenNames: FieldModel = FieldModel(findField(document, FieldNames.GIVEN_NAMES)!!)

    public val id: FieldModel = FieldModel(findField(document, FieldNames.ID)!!)

    public val issueDate: FieldModel = FieldModel(findField(document, FieldNames.ISSUE_DATE)!!)

    public val issuingAuthority: FieldModel = FieldModel(findField(document, FieldNames.ISSUING_AUTHORITY)!!)

    /**
     * MaidenName is the only optional field in this class. When the document lacks it, the
     * property is null and construction does not fail.
     */
    public val maidenName: FieldModel? = findField(document, FieldNames.MAIDEN_NAME)?.let { FieldModel(it) }

    public val nationality: FieldModel = FieldModel(findField(document, FieldNames.NATIONALITY)!!)

    public val passportType: FieldModel = FieldModel(findField(document, FieldNames.PASSPORT_TYPE)!!)

    /**
     * Photo and Signature are looked up by name like the other fields but are wrapped as
     * ImageFieldModel, not FieldModel.
     */
    public val photo: ImageFieldModel = ImageFieldModel(findField(document, FieldNames.PHOTO)!!)

    public val rawMRZ: FieldModel = FieldModel(findField(document, FieldNames.RAW_MRZ)!!)

    public val signature: ImageFieldModel = ImageFieldModel(findField(document, FieldNames.SIGNATURE)!!)

    public val surname: FieldModel = FieldModel(findField(document, FieldNames.SURNAME)!!)

    /**
     * The MRZ container is found by the literal child name "MRZ", which is not listed in
     * FieldNames. A document without that child fails construction like a missing required field.
     */
    public val mrz: MRZ = MRZ(findDocument(document, "MRZ")!!)

    /**
     * Names of fields used for creating specific Document Data entity
     */
    public object FieldNames {

        // These strings must match the field names in the document exactly. A changed value makes
        // the lookup return null, which throws for required fields and gives null for MaidenName.
        public const val BIRTH_DATE = "BirthDate"
        public const val BIRTHPLACE = "Birthplace"
        public const val COUNTRY_CODE = "CountryCode"
        public const val EXPIRY_DATE = "ExpiryDate"
        public const val GENDER = "Gender"
        public const val GIVEN_NAMES = "GivenNames"
        public const val ID = "ID"
        public const val ISSUE_DATE = "IssueDate"
        public const val ISSUING_AUTHORITY = "IssuingAuthority"
        public const val MAIDEN_NAME = "MaidenName"
        public const val NATIONALITY = "Nationality"
        public const val PASSPORT_TYPE = "PassportType"
        public const val PHOTO = "Photo"
        public const val RAW_MRZ = "RawMRZ"
        public const val SIGNATURE = "Signature"
        public const val SURNAME = "Surname"
    }

    /**
     * Names of normalized fields used for creating specific Document Data entity
     */
    public object NormalizedFieldNames {

        /**
         * Each name is the normalized type, a dot and the plain field name, e.g.
         * "DePassport.BirthDate". Renaming a FieldNames entry changes the matching normalized name
         * too.
         */
        public const val BIRTH_DATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.BIRTH_DATE}"
        public const val BIRTHPLACE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.BIRTHPLACE}"
        public const val COUNTRY_CODE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.COUNTRY_CODE}"
        public const val EXPIRY_DATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.EXPIRY_DATE}"
        public const val GENDER = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.GENDER}"
        public const val GIVEN_NAMES = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.GIVEN_NAMES}"
        public const val ID = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.ID}"
        public const val ISSUE_DATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.ISSUE_DATE}"
        public const val ISSUING_AUTHORITY = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.ISSUING_AUTHORITY}"
        public const val MAIDEN_NAME = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.MAIDEN_NAME}"
        public const val NATIONALITY = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.NATIONALITY}"
        public const val PASSPORT_TYPE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.PASSPORT_TYPE}"
        public const val PHOTO = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.PHOTO}"
        public const val RAW_MRZ = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.RAW_MRZ}"
        public const val SIGNATURE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.SIGNATURE}"
        public const val SURNAME = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.SURNAME}"
    }

    public companion object {
        /**
         * Both constants hold the same value. DOCUMENT_TYPE is what requiredDocumentType returns,
         * while DOCUMENT_NORMALIZED_TYPE only prefixes NormalizedFieldNames. Both must stay const
         * so the templates there remain compile-time constants.
         */
        public const val DOCUMENT_TYPE: String = "DePassport"
        public const val DOCUMENT_NORMALIZED_TYPE: String = "DePassport"
    }

    /**
     * Document type required by this entity
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

}
