/*
 * Wraps a GenericDocument as a typed view of an ID-card barcode with seven fields. Each field is
 * resolved once, at construction: findField looks up its short name from FieldNames, and the
 * result goes to FieldModelFactory.create. That result is passed as both arguments and with no
 * null check, so every property is a non-null FieldModel whatever findField returns.
 * NormalizedFieldNames puts the document type in front of each short name, for callers that
 * address fields across document kinds.
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

class IDCardPDF417(document: GenericDocument) : DocumentModel(document) {

    /**
     * Returns a compile-time constant, so the value is correct even if the DocumentModel
     * constructor calls it before the properties below are initialized.
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_NORMALIZED_TYPE

    val birthDate: FieldModel = document.findField(FieldNames.BIRTH_DATE).let { FieldModelFactory.create(it, it) }

    val dateExpired: FieldModel = document.findField(FieldNames.DATE_EXPIRED).let { FieldModelFactory.create(it, it) }

    val dateIssued: FieldModel = document.findField(FieldNames.DATE_ISSUED).let { FieldModelFactory.create(it, it) }

    val documentCode: FieldModel = document.findField(FieldNames.DOCUMENT_CODE).let { FieldModelFactory.create(it, it) }

    val firstName: FieldModel = document.findField(FieldNames.FIRST_NAME).let { FieldModelFactory.create(it, it) }

    val lastName: FieldModel = document.findField(FieldNames.LAST_NAME).let { FieldModelFactory.create(it, it) }

    val optional: FieldModel = document.findField(FieldNames.OPTIONAL).let { FieldModelFactory.create(it, it) }

    companion object {
        const val DOCUMENT_NORMALIZED_TYPE = "IDCardPDF417"
        const val DOCUMENT_TYPE = "IDCardPDF417"
    }

    /**
     * Each entry joins the type and the short name with a dot, so BIRTH_DATE becomes
     * IDCardPDF417.BirthDate.
     */
    object NormalizedFieldNames {
        const val BIRTH_DATE = "${IDCardPDF417.DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BIRTH_DATE}"
        const val DATE_EXPIRED = "${IDCardPDF417.DOCUMENT_NORMALIZED_TYPE}.${FieldNames.DATE_EXPIRED}"
        const val DATE_ISSUED = "${IDCardPDF417.DOCUMENT_NORMALIZED_TYPE}.${FieldNames.DATE_ISSUED}"
        const val DOCUMENT_CODE = "${IDCardPDF417.DOCUMENT_NORMALIZED_TYPE}.${FieldNames.DOCUMENT_CODE}"
        const val FIRST_NAME = "${IDCardPDF417.DOCUMENT_NORMALIZED_TYPE}.${FieldNames.FIRST_NAME}"
        const val LAST_NAME = "${IDCardPDF417.DOCUMENT_NORMALIZED_TYPE}.${FieldNames.LAST_NAME}"
        const val OPTIONAL = "${IDCardPDF417.DOCUMENT_NORMALIZED_TYPE}.${FieldNames.OPTIONAL}"
    }

    object FieldNames {
        const val BIRTH_DATE = "BirthDate"
        const val DATE_EXPIRED = "DateExpired"
        const val DATE_ISSUED = "DateIssued"
        const val DOCUMENT_CODE = "DocumentCode"
        const val FIRST_NAME = "FirstName"
        const val LAST_NAME = "LastName"
        const val OPTIONAL = "Optional"
    }
}
