/*
 * Enumerates the root barcode document kinds, pairing each constant with a GenericDocumentType
 * whose full, short and normalized names are all the constant's own name. ALL_TYPES offers the ten
 * constants as a list in declaration order.
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocumentType

enum class RootDocumentType(val type: GenericDocumentType) {
    BoardingPass(
        type = GenericDocumentType(
            fullName = "BoardingPass",
            name = "BoardingPass",
            normalizedName = "BoardingPass"
        )
    ),
    SwissQR(
        type = GenericDocumentType(
            fullName = "SwissQR",
            name = "SwissQR",
            normalizedName = "SwissQR"
        )
    ),
    DEMedicalPlan(
        type = GenericDocumentType(
            fullName = "DEMedicalPlan",
            name = "DEMedicalPlan",
            normalizedName = "DEMedicalPlan"
        )
    ),
    /**
     * These names equal the DOCUMENT_TYPE constant of the IDCardPDF417 model class, and the
     * MedicalCertificate entry matches that class in the same way.
     */
    IDCardPDF417(
        type = GenericDocumentType(
            fullName = "IDCardPDF417",
            name = "IDCardPDF417",
            normalizedName = "IDCardPDF417"
        )
    ),
    GS1(
        type = GenericDocumentType(
            fullName = "GS1",
            name = "GS1",
            normalizedName = "GS1"
        )
    ),
    SEPA(
        type = GenericDocumentType(
            fullName = "SEPA",
            name = "SEPA",
            normalizedName = "SEPA"
        )
    ),
    MedicalCertificate(
        type = GenericDocumentType(
            fullName = "MedicalCertificate",
            name = "MedicalCertificate",
            normalizedName = "MedicalCertificate"
        )
    ),
    VCard(
        type = GenericDocumentType(
            fullName = "VCard",
            name = "VCard",
            normalizedName = "VCard"
        )
    ),
    AAMVA(
        type = GenericDocumentType(
            fullName = "AAMVA",
            name = "AAMVA",
            normalizedName = "AAMVA"
        )
    ),
    HIBC(
        type = GenericDocumentType(
            fullName = "HIBC",
            name = "HIBC",
            normalizedName = "HIBC"
        )
    ),
    /**
     * The semicolon ends the constant list and is required before the companion object can be
     * declared.
     */
    ;

    companion object {
        /**
         * The list is written out by hand rather than built from entries, so a new constant
         * appears here only if it is also added to this list.
         */
        val ALL_TYPES = listOf(
            BoardingPass,
            SwissQR,
            DEMedicalPlan,
            IDCardPDF417,
            GS1,
            SEPA,
            MedicalCertificate,
            VCard,
            AAMVA,
            HIBC,
        )
    }
}
