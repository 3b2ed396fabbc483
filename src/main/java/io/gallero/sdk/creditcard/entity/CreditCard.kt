/*
 * Wraps a GenericDocument in a typed credit card model by looking up each field under its raw name
 * and wrapping every hit in a FieldModel, while getRequiredDocumentType reports the normalized
 * type name.
 */
package io.gallero.sdk.creditcard.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.findField

class CreditCard(document: GenericDocument) : DocumentModel(document) {
    object FieldNames {
        const val CARD_NUMBER = "CardNumber"
        const val EXPIRY_DATE = "ExpiryDate"
        const val CARDHOLDER_NAME = "CardholderName"
    }

    object NormalizedFieldNames {
        const val CARD_NUMBER = "CreditCard.CardNumber"
        const val EXPIRY_DATE = "CreditCard.ExpiryDate"
        const val CARDHOLDER_NAME = "CreditCard.CardholderName"
    }

    /**
     * The card number is required: if findField returns null, the !! throws NullPointerException
     * during construction, while the name and expiry below simply become null.
     */
    val cardNumber = FieldModel(document.findField(FieldNames.CARD_NUMBER)!!)
    val cardholderName = document.findField(FieldNames.CARDHOLDER_NAME)?.let {
        FieldModel(it)
    }
    val expiryDate = document.findField(FieldNames.EXPIRY_DATE)?.let {
        FieldModel(it)
    }

    override fun getRequiredDocumentType(): String {
        return DOCUMENT_NORMALIZED_TYPE
    }

    companion object {
        const val DOCUMENT_NORMALIZED_TYPE = "CreditCard"
        const val DOCUMENT_TYPE = "CreditCard"
    }
}
