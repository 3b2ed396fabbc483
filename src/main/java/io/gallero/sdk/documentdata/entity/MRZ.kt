package io.gallero.sdk.documentdata.entity

import documentmodel.DocumentModel
import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * The machine readable zone of an identity document: the child document named "MRZ" of
 * [DeIdCardBack], [DePassport] and [DeResidencePermitBack].
 */
class MRZ(document: GenericDocument) : DocumentModel(document) {
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    companion object {
        const val DOCUMENT_TYPE = "MRZ"
    }
}
