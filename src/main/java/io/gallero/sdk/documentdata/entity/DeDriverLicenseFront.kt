/*
 * Turns a generic document of type DeDriverLicenseFront into typed properties, each read once at
 * construction, in declaration order, by looking up its FieldNames key in the document. Text
 * fields go through FieldModelFactory, the serial number may be missing, and the photo and
 * signature must be present as image fields.
 */
package io.gallero.sdk.documentdata.entity

import documentmodel.FieldModelFactory
import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.ImageFieldModel
import documentmodel.findField

class DeDriverLicenseFront(document: GenericDocument) : DocumentModel(document) {
    override fun getRequiredDocumentType() = DOCUMENT_NORMALIZED_TYPE

    /**
     * The lookup result, which may be null, goes in as both factory arguments, so what a missing
     * field yields is up to FieldModelFactory; every text property here except serialNumber
     * follows this pattern.
     */
    val birthDate = document.findField(FieldNames.BIRTH_DATE).let { FieldModelFactory.create(it, it) }

    val birthplace = document.findField(FieldNames.BIRTHPLACE).let { FieldModelFactory.create(it, it) }

    val expiryDate = document.findField(FieldNames.EXPIRY_DATE).let { FieldModelFactory.create(it, it) }

    val givenNames = document.findField(FieldNames.GIVEN_NAMES).let { FieldModelFactory.create(it, it) }

    val id = document.findField(FieldNames.ID).let { FieldModelFactory.create(it, it) }

    val issueDate = document.findField(FieldNames.ISSUE_DATE).let { FieldModelFactory.create(it, it) }

    val issuingAuthority = document.findField(FieldNames.ISSUING_AUTHORITY).let { FieldModelFactory.create(it, it) }

    val licenseCategories = document.findField(FieldNames.LICENSE_CATEGORIES).let { FieldModelFactory.create(it, it) }

    /**
     * The !! throws a NullPointerException when the document has no Photo field, so the whole
     * constructor fails, even though the properties above were already read.
     */
    val photo = document.findField(FieldNames.PHOTO)!!.let { ImageFieldModel(it) }

    /**
     * Optional: null when SerialNumber is absent, otherwise wrapped directly in FieldModel rather
     * than built by the factory.
     */
    val serialNumber = document.findField(FieldNames.SERIAL_NUMBER)?.let { FieldModel(it) }

    /**
     * Required like photo: a missing Signature makes construction throw.
     */
    val signature = document.findField(FieldNames.SIGNATURE)!!.let { ImageFieldModel(it) }

    val surname = document.findField(FieldNames.SURNAME).let { FieldModelFactory.create(it, it) }


    companion object {
        /**
         * Both constants hold the same string, and getRequiredDocumentType returns the normalized
         * one.
         */
        const val DOCUMENT_TYPE = "DeDriverLicenseFront"
        const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseFront"
    }


    /**
     * Plain keys passed to findField; changing one changes which field its property reads.
     */
    object FieldNames {
        const val BIRTHPLACE = "Birthplace"
        const val BIRTH_DATE = "BirthDate"
        const val EXPIRY_DATE = "ExpiryDate"
        const val GIVEN_NAMES = "GivenNames"
        const val ID = "ID"
        const val ISSUE_DATE = "IssueDate"
        const val ISSUING_AUTHORITY = "IssuingAuthority"
        const val LICENSE_CATEGORIES = "LicenseCategories"
        const val PHOTO = "Photo"
        const val SERIAL_NUMBER = "SerialNumber"
        const val SIGNATURE = "Signature"
        const val SURNAME = "Surname"
    }


    /**
     * Each key is prefixed with the document type and a dot, so BirthDate becomes
     * DeDriverLicenseFront.BirthDate.
     */
    object NormalizedFieldNames {
        const val BIRTHPLACE = "DeDriverLicenseFront.Birthplace"
        const val BIRTH_DATE = "DeDriverLicenseFront.BirthDate"
        const val EXPIRY_DATE = "DeDriverLicenseFront.ExpiryDate"
        const val GIVEN_NAMES = "DeDriverLicenseFront.GivenNames"
        const val ID = "DeDriverLicenseFront.ID"
        const val ISSUE_DATE = "DeDriverLicenseFront.IssueDate"
        const val ISSUING_AUTHORITY = "DeDriverLicenseFront.IssuingAuthority"
        const val LICENSE_CATEGORIES = "DeDriverLicenseFront.LicenseCategories"
        const val PHOTO = "DeDriverLicenseFront.Photo"
        const val SERIAL_NUMBER = "DeDriverLicenseFront.SerialNumber"
        const val SIGNATURE = "DeDriverLicenseFront.Signature"
        const val SURNAME = "DeDriverLicenseFront.Surname"
    }
}
