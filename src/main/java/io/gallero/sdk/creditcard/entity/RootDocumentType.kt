/*
 * Lists the root document types for credit card scanning, pairing each enum constant with its
 * GenericDocumentType; ALL_TYPES holds the single entry.
 */
package io.gallero.sdk.creditcard.entity

import io.gallero.sdk.genericdocument.entity.GenericDocumentType

enum class RootDocumentType(val type: GenericDocumentType) {
    CreditCard(
        GenericDocumentType(
            "CreditCard",
            "CreditCard",
            "CreditCard"
        )
    );

    companion object {
        val ALL_TYPES = listOf(CreditCard)
    }
}
