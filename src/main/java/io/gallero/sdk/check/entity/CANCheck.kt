/*
 * Exposes a GenericDocument as a typed CANCheck model, reading six fields by name once, when the
 * object is constructed. AccountNumber, BankNumber, ChequeNumber and TransitNumber go through
 * FieldModelFactory.create, which receives the lookup result twice. DesignationNumber and
 * TransactionCode are nullable here, unlike AUSCheck, where TransactionCode is required.
 */
package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

class CANCheck(document: GenericDocument) : Check(document) {
    companion object {
        public const val DOCUMENT_TYPE: String = "CANCheck"
        /**
         * Holds the same string as DOCUMENT_TYPE, and getRequiredDocumentType returns
         * DOCUMENT_TYPE.
         */
        public const val DOCUMENT_NORMALIZED_TYPE: String = "CANCheck"
    }

    object FieldNames {
        public const val ACCOUNT_NUMBER: String = "AccountNumber"
        public const val BANK_NUMBER: String = "BankNumber"
        public const val CHEQUE_NUMBER: String = "ChequeNumber"
        public const val DESIGNATION_NUMBER: String = "DesignationNumber"
        public const val TRANSACTION_CODE: String = "TransactionCode"
        public const val TRANSIT_NUMBER: String = "TransitNumber"
    }

    object NormalizedFieldNames {
        /**
         * For example, TransitNumber becomes "CANCheck.TransitNumber": the type name, a dot, then
         * the raw field name.
         */
        public const val ACCOUNT_NUMBER: String = "CANCheck.${FieldNames.ACCOUNT_NUMBER}"
        public const val BANK_NUMBER: String = "CANCheck.${FieldNames.BANK_NUMBER}"
        public const val CHEQUE_NUMBER: String = "CANCheck.${FieldNames.CHEQUE_NUMBER}"
        public const val DESIGNATION_NUMBER: String = "CANCheck.${FieldNames.DESIGNATION_NUMBER}"
        public const val TRANSACTION_CODE: String = "CANCheck.${FieldNames.TRANSACTION_CODE}"
        public const val TRANSIT_NUMBER: String = "CANCheck.${FieldNames.TRANSIT_NUMBER}"
    }

    /**
     * Reports DOCUMENT_TYPE, the type this model is built for.
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    public val accountNumber: FieldModel =  document.findField(FieldNames.ACCOUNT_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val bankNumber: FieldModel =  document.findField(FieldNames.BANK_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val chequeNumber: FieldModel =  document.findField(FieldNames.CHEQUE_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    /**
     * Stays null when the document has no DesignationNumber field, because ?.run never calls the
     * FieldModel constructor on null.
     */
    public val designationNumber: FieldModel? =  document.findField(FieldNames.DESIGNATION_NUMBER)?.run(::FieldModel)
    public val transactionCode: FieldModel? =  document.findField(FieldNames.TRANSACTION_CODE)?.run(::FieldModel)
    public val transitNumber: FieldModel =  document.findField(FieldNames.TRANSIT_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
}
