/*
 * Implements BarcodeDocumentParser without parsing. parseDocument ignores its input and formats,
 * asks the optional SapManager to check SdkFeature.Barcode, and always returns null.
 */
package io.gallero.sdk.barcode.document

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.genericdocument.entity.GenericDocument

@SuppressWarnings("EmptyFunctionBlock")
class StubBarcodeDocumentParser(private val sapManager: SapManager?) : BarcodeDocumentParser {

    override fun parseDocument(
        input: String,
        acceptedFormats: List<BarcodeDocumentFormat>
    ): GenericDocument? {
        sapManager?.checkFeature(SdkFeature.Barcode)
        return null
    }
}
