/*
 * Hands a barcode's text and the accepted document formats, by default BarcodeDocumentFormats.all,
 * to a native parser that returns a GenericDocument or null; no native handle is kept.
 */
package io.gallero.barcode

import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeDocumentFormats
import io.gallero.sdk.genericdocument.entity.GenericDocument

class JniBarcodeDocumentParser {

    fun parseDocument(input: String, acceptedFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormats.all): GenericDocument? =
            parse(input, acceptedFormats)

    private external fun parse(input: String, acceptedFormats: List<BarcodeDocumentFormat>): GenericDocument?
}
