package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

/**
 * Exposes a GenericDocument as a typed ISRCheck model with four fields: AccountNumber, BankNumber,
 * BranchNumber and ChequeNumber. Each is looked up once, in declaration order, while the object is
 * constructed. None is nullable, so each lookup result goes to FieldModelFactory.create whether or
 * not a field was found.
 */
class ISRCheck(document: GenericDocument) : Check(document) {
    companion object {
        public const val DOCUMENT_TYPE: String = "ISRCheck"
        public const val DOCUMENT_NORMALIZED_TYPE: String = "ISRCheck"
    }

    object FieldNames {
        public const val ACCOUNT_NUMBER: String = "AccountNumber"
        public const val BANK_NUMBER: String = "BankNumber"
        public const val BRANCH_NUMBER: String = "BranchNumber"
        public const val CHEQUE_NUMBER: String = "ChequeNumber"
    }

    object NormalizedFieldNames {
        /**
         * Built by prefixing the type name and a dot, so BranchNumber becomes
         * "ISRCheck.BranchNumber".
         */
        public const val ACCOUNT_NUMBER: String = "ISRCheck.${FieldNames.ACCOUNT_NUMBER}"
        public const val BANK_NUMBER: String = "ISRCheck.${FieldNames.BANK_NUMBER}"
        public const val BRANCH_NUMBER: String = "ISRCheck.${FieldNames.BRANCH_NUMBER}"
        public const val CHEQUE_NUMBER: String = "ISRCheck.${FieldNames.CHEQUE_NUMBER}"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    /**
     * The same lookup result is passed as both factory arguments, so an absent field is handled
     * entirely by FieldModelFactory.create.
     */
    public val accountNumber: FieldModel =  document.findField(FieldNames.ACCOUNT_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val bankNumber: FieldModel =  document.findField(FieldNames.BANK_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val branchNumber: FieldModel =  document.findField(FieldNames.BRANCH_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val chequeNumber: FieldModel =  document.findField(FieldNames.CHEQUE_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
}
