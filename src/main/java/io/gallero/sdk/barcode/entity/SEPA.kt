package io.gallero.sdk.barcode.entity

import documentmodel.DocumentModel
import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * Typed view of a scanned SEPA document; its fields are read through [document].
 */
class SEPA(
    document: GenericDocument
) : DocumentModel(document) {
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    companion object {
        const val DOCUMENT_TYPE = "SEPA"
    }
}
