/*
 * Exposes a GenericDocument as a typed KWTCheck model with AccountNumber, ChequeNumber and
 * SortCode. All three are looked up by name during construction and passed to
 * FieldModelFactory.create. No field in this model is nullable.
 */
package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

class KWTCheck(document: GenericDocument) : Check(document) {
    companion object {
        public const val DOCUMENT_TYPE: String = "KWTCheck"
        public const val DOCUMENT_NORMALIZED_TYPE: String = "KWTCheck"
    }

    object FieldNames {
        public const val ACCOUNT_NUMBER: String = "AccountNumber"
        public const val CHEQUE_NUMBER: String = "ChequeNumber"
        public const val SORT_CODE: String = "SortCode"
    }

    object NormalizedFieldNames {
        /**
         * The type name, a dot, then the raw field name: SortCode becomes "KWTCheck.SortCode".
         */
        public const val ACCOUNT_NUMBER: String = "KWTCheck.${FieldNames.ACCOUNT_NUMBER}"
        public const val CHEQUE_NUMBER: String = "KWTCheck.${FieldNames.CHEQUE_NUMBER}"
        public const val SORT_CODE: String = "KWTCheck.${FieldNames.SORT_CODE}"
    }

    /**
     * Returns DOCUMENT_TYPE, the type this model is built for.
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    public val accountNumber: FieldModel =  document.findField(FieldNames.ACCOUNT_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val chequeNumber: FieldModel =  document.findField(FieldNames.CHEQUE_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val sortCode: FieldModel =  document.findField(FieldNames.SORT_CODE).let { field ->
        FieldModelFactory.create(field, field)
    }
}
