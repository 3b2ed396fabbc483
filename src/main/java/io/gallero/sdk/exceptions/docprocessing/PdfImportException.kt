package io.gallero.sdk.exceptions.docprocessing

import java.io.IOException

/**
 * Thrown on attempt to open and process an invalid PDF file.
 */
class PdfImportException(message: String) : IOException(message)
