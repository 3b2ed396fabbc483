/*
 * Turns a generic document of type DeIdCardBack into typed properties, read once at construction
 * in declaration order. Text fields come from findField by their FieldNames key, and the pseudonym
 * may be absent. The MRZ comes from a nested document rather than a field, and that nested
 * document must exist.
 */
package io.gallero.sdk.documentdata.entity

import documentmodel.FieldModelFactory
import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.findDocument
import documentmodel.findField

class DeIdCardBack(document: GenericDocument) : DocumentModel(document) {
    override fun getRequiredDocumentType() = DOCUMENT_NORMALIZED_TYPE

    val address = document.findField(FieldNames.ADDRESS).let { FieldModelFactory.create(it, it) }

    val eyeColor = document.findField(FieldNames.EYE_COLOR).let { FieldModelFactory.create(it, it) }

    val height = document.findField(FieldNames.HEIGHT).let { FieldModelFactory.create(it, it) }

    val issueDate = document.findField(FieldNames.ISSUE_DATE).let { FieldModelFactory.create(it, it) }

    val issuingAuthority = document.findField(FieldNames.ISSUING_AUTHORITY).let { FieldModelFactory.create(it, it) }

    /**
     * Optional: null when Pseudonym is absent, otherwise wrapped directly in FieldModel.
     */
    val pseudonym = document.findField(FieldNames.PSEUDONYM)?.let { FieldModel(it) }

    /**
     * The raw MRZ text is a plain field built by the factory, separate from the nested document
     * read on the next line.
     */
    val rawMRZ = document.findField(FieldNames.RAW_MRZ).let { FieldModelFactory.create(it, it) }

    /**
     * Looks up a sub-document by the literal key "MRZ", which is not listed in FieldNames; if it
     * is missing, !! throws and the constructor fails after all the fields above were read.
     */
    val mrz = document.findDocument("MRZ")!!.let { MRZ(it) }


    companion object {
        const val DOCUMENT_TYPE = "DeIdCardBack"
        const val DOCUMENT_NORMALIZED_TYPE = "DeIdCardBack"
    }


    object FieldNames {
        const val ADDRESS = "Address"
        const val EYE_COLOR = "EyeColor"
        const val HEIGHT = "Height"
        const val ISSUE_DATE = "IssueDate"
        const val ISSUING_AUTHORITY = "IssuingAuthority"
        const val PSEUDONYM = "Pseudonym"
        const val RAW_MRZ = "RawMRZ"
    }


    /**
     * The FieldNames keys, each prefixed with DeIdCardBack and a dot, for example
     * DeIdCardBack.Height.
     */
    object NormalizedFieldNames {
        const val ADDRESS = "DeIdCardBack.Address"
        const val EYE_COLOR = "DeIdCardBack.EyeColor"
        const val HEIGHT = "DeIdCardBack.Height"
        const val ISSUE_DATE = "DeIdCardBack.IssueDate"
        const val ISSUING_AUTHORITY = "DeIdCardBack.IssuingAuthority"
        const val PSEUDONYM = "DeIdCardBack.Pseudonym"
        const val RAW_MRZ = "DeIdCardBack.RawMRZ"
    }
}
