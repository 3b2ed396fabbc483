package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocumentType

/**
 * In every entry, rawType, type and normalizedType all equal the entry's own name. For
 * IDCardPDF417 and MedicalCertificate they also match those classes' DOCUMENT_TYPE constants.
 */
enum class RootDocumentType(val type: GenericDocumentType) {
    BoardingPass(
        type = GenericDocumentType(
            rawType = "BoardingPass",
            type = "BoardingPass",
            normalizedType = "BoardingPass"
        )
    ),
    SwissQR(
        type = GenericDocumentType(
            rawType = "SwissQR",
            type = "SwissQR",
            normalizedType = "SwissQR"
        )
    ),
    DEMedicalPlan(
        type = GenericDocumentType(
            rawType = "DEMedicalPlan",
            type = "DEMedicalPlan",
            normalizedType = "DEMedicalPlan"
        )
    ),
    /**
     * Inside this enum, IDCardPDF417 and MedicalCertificate refer to these entries, not to the
     * same-named classes in this package.
     */
    IDCardPDF417(
        type = GenericDocumentType(
            rawType = "IDCardPDF417",
            type = "IDCardPDF417",
            normalizedType = "IDCardPDF417"
        )
    ),
    GS1(
        type = GenericDocumentType(
            rawType = "GS1",
            type = "GS1",
            normalizedType = "GS1"
        )
    ),
    SEPA(
        type = GenericDocumentType(
            rawType = "SEPA",
            type = "SEPA",
            normalizedType = "SEPA"
        )
    ),
    MedicalCertificate(
        type = GenericDocumentType(
            rawType = "MedicalCertificate",
            type = "MedicalCertificate",
            normalizedType = "MedicalCertificate"
        )
    ),
    VCard(
        type = GenericDocumentType(
            rawType = "VCard",
            type = "VCard",
            normalizedType = "VCard"
        )
    ),
    AAMVA(
        type = GenericDocumentType(
            rawType = "AAMVA",
            type = "AAMVA",
            normalizedType = "AAMVA"
        )
    ),
    HIBC(
        type = GenericDocumentType(
            rawType = "HIBC",
            type = "HIBC",
            normalizedType = "HIBC"
        )
    ),
    /**
     * This semicolon ends the entry list and is required because the companion object follows.
     */
    ;

    companion object {
        /**
         * A hand-kept list of all entries in declaration order, equal to values(). A new entry
         * must be added here too, or it is left out of ALL_TYPES.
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
