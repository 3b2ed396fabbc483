package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

/**
 * This class is a representation for a US Check document.
 * [Normalized document name for the USA Check: USACheck]
 */
class USACheck(document: GenericDocument) : Check(document) {

    object FieldNames {
        const val ACCOUNT_NUMBER = "AccountNumber"

        const val AUXILIARY_ON_US = "AuxiliaryOnUs"

        const val TRANSIT_NUMBER = "TransitNumber"
    }

    /**
     * Prefixes each field name with the document type, e.g. TRANSIT_NUMBER becomes
     * "USACheck.TransitNumber".
     */
    object NormalizedFieldNames {
        const val ACCOUNT_NUMBER = "$DOCUMENT_TYPE.${FieldNames.ACCOUNT_NUMBER}"

        const val AUXILIARY_ON_US = "$DOCUMENT_TYPE.${FieldNames.AUXILIARY_ON_US}"

        const val TRANSIT_NUMBER = "$DOCUMENT_TYPE.${FieldNames.TRANSIT_NUMBER}"
    }

    /**
     *  This is the number related to the account of a check owner.
     */
    val accountNumber: FieldModel = document.findField(FieldNames.ACCOUNT_NUMBER)
        .let { field -> FieldModelFactory.create(field, field) }

    /**
     *  This is the auxiliary on-us number, or null if the document has none.
     */
    val auxiliaryOnUs: FieldModel? = document.findField(FieldNames.AUXILIARY_ON_US)
        ?.let { FieldModel(field = it) }

    /**
     * Like accountNumber and unlike auxiliaryOnUs, this goes through FieldModelFactory and is
     * declared non-null.
     */
    val transitNumber: FieldModel = document.findField(FieldNames.TRANSIT_NUMBER)
        .let { field -> FieldModelFactory.create(field, field) }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    /**
     * Both constants hold the same string, so the normalized name equals the document type.
     */
    companion object {
        const val DOCUMENT_NORMALIZED_TYPE: String = "USACheck"

        const val DOCUMENT_TYPE: String = "USACheck"
    }
}
