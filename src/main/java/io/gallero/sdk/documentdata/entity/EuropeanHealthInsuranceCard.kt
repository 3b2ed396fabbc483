/*
 * Presents a GenericDocument as a European Health Insurance Card by looking up eleven named fields
 * in it. Every property is computed once, in declaration order, while the object is being
 * constructed. Lookup keys come from FieldNames. NormalizedFieldNames builds type-qualified forms
 * of the same keys.
 */
package io.gallero.sdk.documentdata.entity

import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.getField
import documentmodel.FieldModelFactory
import io.gallero.sdk.genericdocument.entity.GenericDocument

class EuropeanHealthInsuranceCard(document: GenericDocument) : DocumentModel(document) {
    /**
     * Raw keys passed to getField when reading values out of the wrapped document.
     */
    object FieldNames {
        const val BARCODE = "Barcode"
        const val BIRTH_DATE = "BirthDate"
        const val CARD_NUMBER = "CardNumber"
        const val COUNTRY_CODE = "CountryCode"
        const val EXPIRY_DATE = "ExpiryDate"
        const val GIVEN_NAMES = "GivenNames"
        const val ISSUER_NAME = "IssuerName"
        const val ISSUER_NUMBER = "IssuerNumber"
        const val PERSONAL_NUMBER = "PersonalNumber"
        const val SIGNATURE = "Signature"
        const val SURNAME = "Surname"
    }

    /**
     * Each key is prefixed with the document type and a dot. For example, BARCODE resolves to
     * "EuropeanHealthInsuranceCard.Barcode", because DOCUMENT_NORMALIZED_TYPE equals
     * DOCUMENT_TYPE.
     */
    object NormalizedFieldNames {
        const val BARCODE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BARCODE}"
        const val BIRTH_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BIRTH_DATE}"
        const val CARD_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.CARD_NUMBER}"
        const val COUNTRY_CODE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.COUNTRY_CODE}"
        const val EXPIRY_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.EXPIRY_DATE}"
        const val GIVEN_NAMES = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GIVEN_NAMES}"
        const val ISSUER_NAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ISSUER_NAME}"
        const val ISSUER_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ISSUER_NUMBER}"
        const val PERSONAL_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PERSONAL_NUMBER}"
        const val SIGNATURE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SIGNATURE}"
        const val SURNAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SURNAME}"
    }

    companion object {
        const val DOCUMENT_TYPE = "EuropeanHealthInsuranceCard"
        /**
         * Holds the same value as DOCUMENT_TYPE, and NormalizedFieldNames and
         * getRequiredDocumentType read this constant rather than DOCUMENT_TYPE.
         */
        const val DOCUMENT_NORMALIZED_TYPE = DOCUMENT_TYPE
    }

    /**
     * Returns the plain "EuropeanHealthInsuranceCard" string as the type this model requires.
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_NORMALIZED_TYPE
    /**
     * Barcode and signature use a safe call, so they stay null when getField finds nothing;
     * otherwise the result is wrapped directly in FieldModel rather than going through
     * FieldModelFactory.
     */
    val barcode = getField(document, FieldNames.BARCODE)?.let { FieldModel(it) }
    /**
     * The other properties hand getField's result, null included, to FieldModelFactory.create as
     * both arguments, so whatever the factory returns for a missing field is what the property
     * holds.
     */
    val birthDate = getField(
        document,
        FieldNames.BIRTH_DATE
    ).let { FieldModelFactory.create(it, it) }
    val cardNumber = getField(document, FieldNames.CARD_NUMBER).let { FieldModelFactory.create(it, it) }
    val countryCode = getField(document, FieldNames.COUNTRY_CODE).let { FieldModelFactory.create(it, it) }
    val expiryDate = getField(
        document,
        FieldNames.EXPIRY_DATE
    ).let { FieldModelFactory.create(it, it) }
    val givenNames = getField(document, FieldNames.GIVEN_NAMES).let { FieldModelFactory.create(it, it) }
    val issuerName = getField(document, FieldNames.ISSUER_NAME).let { FieldModelFactory.create(it, it) }
    val issuerNumber = getField(document, FieldNames.ISSUER_NUMBER).let { FieldModelFactory.create(it, it) }
    val personalNumber = getField(document, FieldNames.PERSONAL_NUMBER).let { FieldModelFactory.create(it, it) }
    val signature = getField(document, FieldNames.SIGNATURE)?.let { FieldModel(it) }
    val surname = getField(document, FieldNames.SURNAME).let { FieldModelFactory.create(it, it) }
}
