package io.gallero.sdk.documentdata.entity

import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.findDocument
import documentmodel.findField
import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * Generic Document Data for the back side of German residence permits.
 *
 * This Document Data entity contains following fields:
 *
 *     Address  |  Address
 *     BirthDate  |  Date of birth (may be absent)
 *     Birthplace  |  Place of birth
 *     EyeColor  |  Eye color
 *     Gender  |  Sex (may be absent)
 *     Height  |  Height
 *     IssuingAuthority  |  Issuing authority
 *     Nationality  |  Nationality (may be absent)
 *     RawMRZ  |  Raw Machine Readable Zone data
 *     Remarks  |  Remarks (may be absent)
 *
 * It also contains a complex container:
 *
 *     MRZ   | Data container, see the `MRZ` class
 */
public class DeResidencePermitBack(
        document: GenericDocument
) : DocumentModel(document) {

    /**
     * Required fields use `!!`, so a missing Address, Birthplace, EyeColor, Height,
     * IssuingAuthority or RawMRZ throws NullPointerException during construction.
     */
    public val address: FieldModel = FieldModel(findField(document, FieldNames.ADDRESS)!!)

    /**
     * BirthDate, Gender, Nationality and Remarks may be absent on this side. They become null
     * instead of failing construction.
     */
    public val birthDate: FieldModel? = findField(document, FieldNames.BIRTH_DATE)?.let { FieldModel(it) }

    public val birthplace: FieldModel = FieldModel(findField(document, FieldNames.BIRTHPLACE)!!)

    public val eyeColor: FieldModel = FieldModel(findField(document, FieldNames.EYE_COLOR)!!)

    public val gender: FieldModel? = findField(document, FieldNames.GENDER)?.let { FieldModel(it) }

    public val height: FieldModel = FieldModel(findField(document, FieldNames.HEIGHT)!!)

    public val issuingAuthority: FieldModel = FieldModel(findField(document, FieldNames.ISSUING_AUTHORITY)!!)

    public val nationality: FieldModel? = findField(document, FieldNames.NATIONALITY)?.let { FieldModel(it) }

    public val rawMRZ: FieldModel = FieldModel(findField(document, FieldNames.RAW_MRZ)!!)

    public val remarks: FieldModel? = findField(document, FieldNames.REMARKS)?.let { FieldModel(it) }

    /**
     * The "MRZ" child name is a literal outside FieldNames. Without that child, construction
     * throws.
     */
    public val mrz: MRZ = MRZ(findDocument(document, "MRZ")!!)

    /**
     * Names of fields used for creating specific Document Data entity
     * @suppress
     */
    public object FieldNames {

        // Values must match the document's field names exactly. A mismatch makes required lookups
        // throw and optional ones yield null.
        public const val ADDRESS = "Address"
        public const val BIRTH_DATE = "BirthDate"
        public const val BIRTHPLACE = "Birthplace"
        public const val EYE_COLOR = "EyeColor"
        public const val GENDER = "Gender"
        public const val HEIGHT = "Height"
        public const val ISSUING_AUTHORITY = "IssuingAuthority"
        public const val NATIONALITY = "Nationality"
        public const val RAW_MRZ = "RawMRZ"
        public const val REMARKS = "Remarks"
    }

    /**
     * Names of normalized fields used for creating specific Document Data entity
     * @suppress
     */
    public object NormalizedFieldNames {

        /**
         * For example, ADDRESS is "DeResidencePermitBack.Address": the normalized type, a dot and
         * the plain field name.
         */
        public const val ADDRESS = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.ADDRESS}"
        public const val BIRTH_DATE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.BIRTH_DATE}"
        public const val BIRTHPLACE = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.BIRTHPLACE}"
        public const val EYE_COLOR = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.EYE_COLOR}"
        public const val GENDER = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.GENDER}"
        public const val HEIGHT = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.HEIGHT}"
        public const val ISSUING_AUTHORITY = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.ISSUING_AUTHORITY}"
        public const val NATIONALITY = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.NATIONALITY}"
        public const val RAW_MRZ = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.RAW_MRZ}"
        public const val REMARKS = "$DOCUMENT_NORMALIZED_TYPE.${FieldNames.REMARKS}"
    }

    public companion object {
        /**
         * This has the same value as DOCUMENT_NORMALIZED_TYPE. Keeping both const lets the
         * NormalizedFieldNames templates compile as constants.
         */
        public const val DOCUMENT_TYPE: String = "DeResidencePermitBack"
        public const val DOCUMENT_NORMALIZED_TYPE: String = "DeResidencePermitBack"
    }

    /**
     * Document type required by this entity
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

}
