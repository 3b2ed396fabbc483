package io.gallero.sdk.barcode.entity

import documentmodel.DocumentModel
import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * Typed view of a scanned HIBC document; its fields are read through [document].
 */
class HIBC(
    document: GenericDocument
) : DocumentModel(document) {
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    companion object {
        const val DOCUMENT_TYPE = "HIBC"
    }
}
