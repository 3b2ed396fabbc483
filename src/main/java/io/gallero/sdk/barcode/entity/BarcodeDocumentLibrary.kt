/*
 * Turns a parsed GenericDocument into a typed DocumentModel wrapper chosen by the document's type
 * name, either through the wrap() extension or by calling wrapperFromGenericDocument directly.
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel

object BarcodeDocumentLibrary {
    fun GenericDocument.wrap(): DocumentModel {
        return wrapperFromGenericDocument(this)
    }

    fun wrapperFromGenericDocument(genericDocument: GenericDocument): DocumentModel {
        // Matching is exact on the name string, so a type named "SEPA" yields
        // SEPA(genericDocument), and any unlisted name throws AssertionError instead of returning
        // a value.
        return when (genericDocument.type.name) {
            "MedicalCertificate" -> MedicalCertificate(genericDocument)
            "SwissQR" -> SwissQR(genericDocument)
            "GS1" -> GS1(genericDocument)
            "HIBC" -> HIBC(genericDocument)
            "SEPA" -> SEPA(genericDocument)
            "AAMVA" -> AAMVA(genericDocument)
            "VCard" -> VCard(genericDocument)
            "BoardingPass" -> BoardingPass(genericDocument)
            "DEMedicalPlan" -> DEMedicalPlan(genericDocument)
            "IDCardPDF417" -> IDCardPDF417(genericDocument)
            else -> throw AssertionError("Unsupported root document type")
        }
    }
}
