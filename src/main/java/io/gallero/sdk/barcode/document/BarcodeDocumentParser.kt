package io.gallero.sdk.barcode.document

import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeDocumentFormats
import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * Implementations inherit the acceptedFormats default and cannot redeclare it; omitting it parses
 * for every format in BarcodeDocumentFormats.all.
 */
interface BarcodeDocumentParser {

    /**
     * Parses an input and returns a [GenericDocument].
     *
     * @param input The input string to parse.
     * @param acceptedFormats A list of [BarcodeDocumentFormat]s to parse for.
     *
     * @return The [GenericDocument], or null.
     */
    fun parseDocument(input: String, acceptedFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormats.all): GenericDocument?
}
