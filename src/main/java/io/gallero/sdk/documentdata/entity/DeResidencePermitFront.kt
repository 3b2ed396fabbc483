package io.gallero.sdk.documentdata.entity

import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.ImageFieldModel
import documentmodel.findField
import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * Generic Document Data for the front side of German residence permits.
 *
 * This Document Data entity contains following fields:
 *
 *     BirthDate  |  Date of birth (may be absent)
 *     CardAccessNumber  |  Card access number
 *     ExpiryDate  |  Date of expiry
 *     Gender  |  Sex (may be absent)
 *     GivenNames  |  Given names
 *     ID  |  ID number
 *     Nationality  |  Nationality (may be absent)
 *     Photo  |  Face photo
 *     PlaceOfIssue  |  Place of issue (may be absent)
 *     Remarks  |  Remarks
 *     Signature  |  Signature photo
 *     Surname  |  Surname (Last name)
 *     TitleType  |  Title value
 *     ValidFrom  |  Start of validity (may be absent)
 */
public class DeResidencePermitFront(
    document: GenericDocument,
) : DocumentModel(document) {
    /**
     * Initializers run in declaration order. The first required field (one read with `!!`) that
     * the document lacks throws NullPointerException and aborts construction. BirthDate, Gender,
     * Nationality, PlaceOfIssue and ValidFrom are null when absent.
     */
    public val birthDate: FieldModel? = findField(document, FieldNames.BIRTH_DATE)?.let { FieldModel(it) }
    public val cardAccessNumber: FieldModel = FieldModel(findField(document, FieldNames.CARD_ACCESS_NUMBER)!!)
    public val expiryDate: FieldModel = FieldModel(findField(document, FieldNames.EXPIRY_DATE)!!)
    public val gender: FieldModel? = findField(document, FieldNames.GENDER)?.let { FieldModel(it) }
    public val givenNames: FieldModel = FieldModel(findField(document, FieldNames.GIVEN_NAMES)!!)
    public val id: FieldModel = FieldModel(findField(document, FieldNames.ID)!!)
    public val nationality: FieldModel? = findField(document, FieldNames.NATIONALITY)?.let { FieldModel(it) }
    /**
     * Photo and Signature are image fields, so they are wrapped as ImageFieldModel rather than
     * FieldModel.
     */
    public val photo: ImageFieldModel = ImageFieldModel(findField(document, FieldNames.PHOTO)!!)
    public val placeOfIssue: FieldModel? = findField(document, FieldNames.PLACE_OF_ISSUE)?.let { FieldModel(it) }
    /**
     * Remarks is required on the front side, unlike DeResidencePermitBack, where it is nullable.
     */
    public val remarks: FieldModel = FieldModel(findField(document, FieldNames.REMARKS)!!)
    public val signature: ImageFieldModel = ImageFieldModel(findField(document, FieldNames.SIGNATURE)!!)
    public val surname: FieldModel = FieldModel(findField(document, FieldNames.SURNAME)!!)
    public val titleType: FieldModel = FieldModel(findField(document, FieldNames.TITLE_TYPE)!!)
    public val validFrom: FieldModel? = findField(document, FieldNames.VALID_FROM)?.let { FieldModel(it) }

    /**
     * Names of fields used for creating specific Document Data entity
     * @suppress
     */
    public object FieldNames {
        /**
         * Values must match the document's field names exactly. A mismatch makes required lookups
         * throw and optional ones return null.
         */
        public const val BIRTH_DATE = "BirthDate"
        public const val CARD_ACCESS_NUMBER = "CardAccessNumber"
        public const val EXPIRY_DATE = "ExpiryDate"
        public const val GENDER = "Gender"
        public const val GIVEN_NAMES = "GivenNames"
        public const val ID = "ID"
        public const val NATIONALITY = "Nationality"
        public const val PHOTO = "Photo"
        public const val PLACE_OF_ISSUE = "PlaceOfIssue"
        public const val REMARKS = "Remarks"
        public const val SIGNATURE = "Signature"
        public const val SURNAME = "Surname"
        public const val TITLE_TYPE = "TitleType"
        public const val VALID_FROM = "ValidFrom"
    }

    /**
     * Names of normalized fields used for creating specific Document Data entity
     * @suppress
     */
    public object NormalizedFieldNames {
        /**
         * For example, VALID_FROM is "DeResidencePermitFront.ValidFrom", built from the normalized
         * type, a dot and the plain field name.
         */
        public const val BIRTH_DATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.BIRTH_DATE}"
        public const val CARD_ACCESS_NUMBER = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.CARD_ACCESS_NUMBER}"
        public const val EXPIRY_DATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.EXPIRY_DATE}"
        public const val GENDER = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.GENDER}"
        public const val GIVEN_NAMES = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.GIVEN_NAMES}"
        public const val ID = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.ID}"
        public const val NATIONALITY = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.NATIONALITY}"
        public const val PHOTO = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.PHOTO}"
        public const val PLACE_OF_ISSUE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.PLACE_OF_ISSUE}"
        public const val REMARKS = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.REMARKS}"
        public const val SIGNATURE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.SIGNATURE}"
        public const val SURNAME = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.SURNAME}"
        public const val TITLE_TYPE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.TITLE_TYPE}"
        public const val VALID_FROM = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.VALID_FROM}"
    }

    public companion object {
        /**
         * This has the same value as DOCUMENT_NORMALIZED_TYPE. requiredDocumentType returns this
         * one, and the other only prefixes NormalizedFieldNames.
         */
        public const val DOCUMENT_TYPE: String = "DeResidencePermitFront"
        public const val DOCUMENT_NORMALIZED_TYPE: String = "DeResidencePermitFront"
    }

    /**
     * Document type required by this entity
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
}
