/*
 * Turns a generic document of type DeIdCardFront into typed properties, each read once at
 * construction, in declaration order, by its FieldNames key. Most text fields go through
 * FieldModelFactory and the maiden name may be missing. The photo and signature are required image
 * fields, so a document lacking either cannot be wrapped by this class.
 */
package io.gallero.sdk.documentdata.entity

import documentmodel.FieldModelFactory
import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.ImageFieldModel
import documentmodel.findField

class DeIdCardFront(document: GenericDocument) : DocumentModel(document) {
    override fun getRequiredDocumentType() = DOCUMENT_NORMALIZED_TYPE

    /**
     * Passes the possibly null lookup result as both factory arguments, so missing-field handling
     * rests with FieldModelFactory; the other text properties except maidenName do the same.
     */
    val birthDate = document.findField(FieldNames.BIRTH_DATE).let { FieldModelFactory.create(it, it) }

    val birthplace = document.findField(FieldNames.BIRTHPLACE).let { FieldModelFactory.create(it, it) }

    /**
     * Unlike DeHealthInsuranceCardFront, where the card access number is an optional FieldModel,
     * here it is built through the factory.
     */
    val cardAccessNumber = document.findField(FieldNames.CARD_ACCESS_NUMBER).let { FieldModelFactory.create(it, it) }

    val expiryDate = document.findField(FieldNames.EXPIRY_DATE).let { FieldModelFactory.create(it, it) }

    val givenNames = document.findField(FieldNames.GIVEN_NAMES).let { FieldModelFactory.create(it, it) }

    val id = document.findField(FieldNames.ID).let { FieldModelFactory.create(it, it) }

    /**
     * Optional: null when MaidenName is absent.
     */
    val maidenName = document.findField(FieldNames.MAIDEN_NAME)?.let { FieldModel(it) }

    val nationality = document.findField(FieldNames.NATIONALITY).let { FieldModelFactory.create(it, it) }

    /**
     * The !! throws a NullPointerException without a Photo field, so construction fails, even
     * though the properties above were already read.
     */
    val photo = document.findField(FieldNames.PHOTO)!!.let { ImageFieldModel(it) }

    /**
     * Required in the same way as photo.
     */
    val signature = document.findField(FieldNames.SIGNATURE)!!.let { ImageFieldModel(it) }

    val surname = document.findField(FieldNames.SURNAME).let { FieldModelFactory.create(it, it) }


    companion object {
        const val DOCUMENT_TYPE = "DeIdCardFront"
        /**
         * Has the same text as DOCUMENT_TYPE, and getRequiredDocumentType returns this value.
         */
        const val DOCUMENT_NORMALIZED_TYPE = "DeIdCardFront"
    }


    object FieldNames {
        const val BIRTHPLACE = "Birthplace"
        const val BIRTH_DATE = "BirthDate"
        const val CARD_ACCESS_NUMBER = "CardAccessNumber"
        const val EXPIRY_DATE = "ExpiryDate"
        const val GIVEN_NAMES = "GivenNames"
        const val ID = "ID"
        const val MAIDEN_NAME = "MaidenName"
        const val NATIONALITY = "Nationality"
        const val PHOTO = "Photo"
        const val SIGNATURE = "Signature"
        const val SURNAME = "Surname"
    }


    /**
     * The FieldNames keys, each prefixed with DeIdCardFront and a dot, so ID becomes
     * DeIdCardFront.ID.
     */
    object NormalizedFieldNames {
        const val BIRTHPLACE = "DeIdCardFront.Birthplace"
        const val BIRTH_DATE = "DeIdCardFront.BirthDate"
        const val CARD_ACCESS_NUMBER = "DeIdCardFront.CardAccessNumber"
        const val EXPIRY_DATE = "DeIdCardFront.ExpiryDate"
        const val GIVEN_NAMES = "DeIdCardFront.GivenNames"
        const val ID = "DeIdCardFront.ID"
        const val MAIDEN_NAME = "DeIdCardFront.MaidenName"
        const val NATIONALITY = "DeIdCardFront.Nationality"
        const val PHOTO = "DeIdCardFront.Photo"
        const val SIGNATURE = "DeIdCardFront.Signature"
        const val SURNAME = "DeIdCardFront.Surname"
    }
}
