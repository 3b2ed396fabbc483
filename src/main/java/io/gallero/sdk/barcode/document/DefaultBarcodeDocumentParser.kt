/*
 * Implements BarcodeDocumentParser by passing the input string and accepted formats straight to a
 * JniBarcodeDocumentParser. Each instance creates its own JniBarcodeDocumentParser, and its
 * GenericDocument or null is returned.
 */
package io.gallero.sdk.barcode.document

import io.gallero.barcode.JniBarcodeDocumentParser
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.genericdocument.entity.GenericDocument

class DefaultBarcodeDocumentParser : BarcodeDocumentParser {

    private val internal = JniBarcodeDocumentParser()

    override fun parseDocument(
        input: String,
        acceptedFormats: List<BarcodeDocumentFormat>
    ): GenericDocument? {
        return internal.parseDocument(input, acceptedFormats)
    }
}
