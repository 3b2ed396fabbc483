/*
 * Exposes a GenericDocument as a typed AUSCheck model, looking up each field by name once, during
 * construction. AccountNumber, BSB and TransactionCode are handed to FieldModelFactory.create.
 * AuxDomestic and ExtraAuxDomestic are null when their lookup finds nothing. The Check superclass
 * constructor runs first, so fontType and rawString are already set before these lookups.
 */
package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

class AUSCheck(document: GenericDocument) : Check(document) {
    companion object {
        public const val DOCUMENT_TYPE: String = "AUSCheck"
        public const val DOCUMENT_NORMALIZED_TYPE: String = "AUSCheck"
    }

    object FieldNames {
        public const val ACCOUNT_NUMBER: String = "AccountNumber"
        public const val AUX_DOMESTIC: String = "AuxDomestic"
        public const val BSB: String = "BSB"
        public const val EXTRA_AUX_DOMESTIC: String = "ExtraAuxDomestic"
        public const val TRANSACTION_CODE: String = "TransactionCode"
    }

    object NormalizedFieldNames {
        /**
         * Each normalized name is the type prefix, a dot, then the raw field name, so BSB becomes
         * "AUSCheck.BSB".
         */
        public const val ACCOUNT_NUMBER: String = "AUSCheck.${FieldNames.ACCOUNT_NUMBER}"
        public const val AUX_DOMESTIC: String = "AUSCheck.${FieldNames.AUX_DOMESTIC}"
        public const val BSB: String = "AUSCheck.${FieldNames.BSB}"
        public const val EXTRA_AUX_DOMESTIC: String = "AUSCheck.${FieldNames.EXTRA_AUX_DOMESTIC}"
        public const val TRANSACTION_CODE: String = "AUSCheck.${FieldNames.TRANSACTION_CODE}"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    /**
     * The lookup result is passed as both factory arguments with no null check, so what a missing
     * field yields is decided inside FieldModelFactory.create.
     */
    public val accountNumber: FieldModel =  document.findField(FieldNames.ACCOUNT_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    /**
     * The ?.run skips the FieldModel constructor and leaves null when findField finds no
     * AuxDomestic field.
     */
    public val auxDomestic: FieldModel? =  document.findField(FieldNames.AUX_DOMESTIC)?.run(::FieldModel)
    public val bsb: FieldModel =  document.findField(FieldNames.BSB).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val extraAuxDomestic: FieldModel? =  document.findField(FieldNames.EXTRA_AUX_DOMESTIC)?.run(::FieldModel)
    public val transactionCode: FieldModel =  document.findField(FieldNames.TRANSACTION_CODE).let { field ->
        FieldModelFactory.create(field, field)
    }
}
