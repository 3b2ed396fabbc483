package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

/**
 * Exposes a GenericDocument as a typed INDCheck model, reading four fields by name during
 * construction. AccountNumber, SerialNumber and TransactionCode are built by
 * FieldModelFactory.create from the lookup result. SortNumber is the only optional field and is
 * null when the document lacks it.
 */
class INDCheck(document: GenericDocument) : Check(document) {
    companion object {
        public const val DOCUMENT_TYPE: String = "INDCheck"
        public const val DOCUMENT_NORMALIZED_TYPE: String = "INDCheck"
    }

    object FieldNames {
        public const val ACCOUNT_NUMBER: String = "AccountNumber"
        public const val SERIAL_NUMBER: String = "SerialNumber"
        public const val SORT_NUMBER: String = "SortNumber"
        public const val TRANSACTION_CODE: String = "TransactionCode"
    }

    object NormalizedFieldNames {
        /**
         * The type name, a dot, then the raw field name: SortNumber becomes "INDCheck.SortNumber".
         */
        public const val ACCOUNT_NUMBER: String = "INDCheck.${FieldNames.ACCOUNT_NUMBER}"
        public const val SERIAL_NUMBER: String = "INDCheck.${FieldNames.SERIAL_NUMBER}"
        public const val SORT_NUMBER: String = "INDCheck.${FieldNames.SORT_NUMBER}"
        public const val TRANSACTION_CODE: String = "INDCheck.${FieldNames.TRANSACTION_CODE}"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    public val accountNumber: FieldModel =  document.findField(FieldNames.ACCOUNT_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val serialNumber: FieldModel =  document.findField(FieldNames.SERIAL_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    /**
     * The ?.run calls the FieldModel constructor only when findField returns a field, so a missing
     * SortNumber gives null.
     */
    public val sortNumber: FieldModel? =  document.findField(FieldNames.SORT_NUMBER)?.run(::FieldModel)
    public val transactionCode: FieldModel =  document.findField(FieldNames.TRANSACTION_CODE).let { field ->
        FieldModelFactory.create(field, field)
    }
}
