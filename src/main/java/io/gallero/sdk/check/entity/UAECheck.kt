package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

/**
 * This class is a representation for a UAE Check document.
 * [Normalized document name for the UAE Check: UAECheck]
 */
class UAECheck(document: GenericDocument) : Check(document) {

    /**
     * Raw field names as looked up in the document; each property below reads one of them.
     */
    object FieldNames {

        const val ACCOUNT_NUMBER = "AccountNumber"

        const val CHEQUE_NUMBER = "ChequeNumber"

        const val ROUTING_NUMBER = "RoutingNumber"
    }

    /**
     * Prefixes each field name with the document type, e.g. ACCOUNT_NUMBER becomes
     * "UAECheck.AccountNumber".
     */
    object NormalizedFieldNames {
        const val ACCOUNT_NUMBER = "$DOCUMENT_TYPE.${FieldNames.ACCOUNT_NUMBER}"

        const val CHEQUE_NUMBER = "$DOCUMENT_TYPE.${FieldNames.CHEQUE_NUMBER}"

        const val ROUTING_NUMBER = "$DOCUMENT_TYPE.${FieldNames.ROUTING_NUMBER}"
    }

    /**
     * This is the account number.
     */
    val accountNumber: FieldModel = document.findField(FieldNames.ACCOUNT_NUMBER)
        .let { field -> FieldModelFactory.create(field, field) }

    /**
     * This is the cheque number.
     */
    val chequeNumber: FieldModel = document.findField(FieldNames.CHEQUE_NUMBER)
        .let { field -> FieldModelFactory.create(field, field) }

    /**
     * This is the routing number.
     */
    val routingNumber: FieldModel = document.findField(FieldNames.ROUTING_NUMBER)
        .let { field -> FieldModelFactory.create(field, field) }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    /**
     * Both constants hold the same string, so the normalized name and the document type never
     * differ.
     */
    companion object {
        const val DOCUMENT_NORMALIZED_TYPE: String = "UAECheck"

        const val DOCUMENT_TYPE: String = "UAECheck"
    }
}
