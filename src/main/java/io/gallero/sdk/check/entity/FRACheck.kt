package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

/**
 * Exposes a GenericDocument as a typed FRACheck model with three fields: AccountNumber,
 * ChequeNumber and RoutingNumber. Each field is looked up once during construction. None of them
 * is nullable, so every lookup result, found or not, goes to FieldModelFactory.create.
 */
class FRACheck(document: GenericDocument) : Check(document) {
    companion object {
        public const val DOCUMENT_TYPE: String = "FRACheck"
        public const val DOCUMENT_NORMALIZED_TYPE: String = "FRACheck"
    }

    object FieldNames {
        public const val ACCOUNT_NUMBER: String = "AccountNumber"
        public const val CHEQUE_NUMBER: String = "ChequeNumber"
        public const val ROUTING_NUMBER: String = "RoutingNumber"
    }

    object NormalizedFieldNames {
        /**
         * A raw name gets the type prefix and a dot, so RoutingNumber becomes
         * "FRACheck.RoutingNumber".
         */
        public const val ACCOUNT_NUMBER: String = "FRACheck.${FieldNames.ACCOUNT_NUMBER}"
        public const val CHEQUE_NUMBER: String = "FRACheck.${FieldNames.CHEQUE_NUMBER}"
        public const val ROUTING_NUMBER: String = "FRACheck.${FieldNames.ROUTING_NUMBER}"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    /**
     * The factory gets the lookup result as both arguments, and there is no null check here before
     * it.
     */
    public val accountNumber: FieldModel =  document.findField(FieldNames.ACCOUNT_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val chequeNumber: FieldModel =  document.findField(FieldNames.CHEQUE_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
    public val routingNumber: FieldModel =  document.findField(FieldNames.ROUTING_NUMBER).let { field ->
        FieldModelFactory.create(field, field)
    }
}
