package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * This class is a representation for an unknown Check document type.
 * [Normalized document name for the Unknown Check: UnknownCheck]
 */
class UnknownCheck(document: GenericDocument) : Check(document) {

    /**
     * Declares no field accessors; it only reports its type name, "UnknownCheck".
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    companion object {
        const val DOCUMENT_NORMALIZED_TYPE: String = "UnknownCheck"

        const val DOCUMENT_TYPE: String = "UnknownCheck"
    }
}
