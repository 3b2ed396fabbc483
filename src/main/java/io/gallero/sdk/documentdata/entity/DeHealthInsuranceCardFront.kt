/*
 * Turns a generic document of type DeHealthInsuranceCardFront into five typed text properties,
 * each read once at construction by its FieldNames key. Four are built by FieldModelFactory, and
 * the card access number is left null when it is absent.
 */
package io.gallero.sdk.documentdata.entity

import documentmodel.FieldModelFactory
import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.findField

class DeHealthInsuranceCardFront(document: GenericDocument) : DocumentModel(document) {
    override fun getRequiredDocumentType() = DOCUMENT_NORMALIZED_TYPE

    /**
     * Optional: null without a CardAccessNumber field, otherwise wrapped directly in FieldModel,
     * unlike the factory-built properties below.
     */
    val cardAccessNumber = document.findField(FieldNames.CARD_ACCESS_NUMBER)?.let { FieldModel(it) }

    /**
     * The possibly null lookup result is passed as both factory arguments, so handling of a
     * missing field rests with FieldModelFactory.
     */
    val issuerName = document.findField(FieldNames.ISSUER_NAME).let { FieldModelFactory.create(it, it) }

    val issuerNumber = document.findField(FieldNames.ISSUER_NUMBER).let { FieldModelFactory.create(it, it) }

    val name = document.findField(FieldNames.NAME).let { FieldModelFactory.create(it, it) }

    val personalNumber = document.findField(FieldNames.PERSONAL_NUMBER).let { FieldModelFactory.create(it, it) }


    companion object {
        const val DOCUMENT_TYPE = "DeHealthInsuranceCardFront"
        const val DOCUMENT_NORMALIZED_TYPE = "DeHealthInsuranceCardFront"
    }


    object FieldNames {
        const val CARD_ACCESS_NUMBER = "CardAccessNumber"
        const val ISSUER_NAME = "IssuerName"
        const val ISSUER_NUMBER = "IssuerNumber"
        const val NAME = "Name"
        const val PERSONAL_NUMBER = "PersonalNumber"
    }


    /**
     * The FieldNames keys, each prefixed with DeHealthInsuranceCardFront and a dot.
     */
    object NormalizedFieldNames {
        const val CARD_ACCESS_NUMBER = "DeHealthInsuranceCardFront.CardAccessNumber"
        const val ISSUER_NAME = "DeHealthInsuranceCardFront.IssuerName"
        const val ISSUER_NUMBER = "DeHealthInsuranceCardFront.IssuerNumber"
        const val NAME = "DeHealthInsuranceCardFront.Name"
        const val PERSONAL_NUMBER = "DeHealthInsuranceCardFront.PersonalNumber"
    }
}
