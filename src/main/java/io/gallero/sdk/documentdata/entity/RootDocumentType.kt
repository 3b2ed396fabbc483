package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.entity.GenericDocumentType

/**
 * The document types the document data extractor recognises. Each entry wraps a
 * GenericDocumentType whose three names are the entry's own name (the DOCUMENT_TYPE of the model
 * class of that name).
 */
enum class RootDocumentType(val type: GenericDocumentType) {
    DeIdCardFront(GenericDocumentType("DeIdCardFront", "DeIdCardFront", "DeIdCardFront")),
    DeIdCardBack(GenericDocumentType("DeIdCardBack", "DeIdCardBack", "DeIdCardBack")),
    DePassport(GenericDocumentType("DePassport", "DePassport", "DePassport")),
    DeDriverLicenseFront(GenericDocumentType("DeDriverLicenseFront", "DeDriverLicenseFront", "DeDriverLicenseFront")),
    DeDriverLicenseBack(GenericDocumentType("DeDriverLicenseBack", "DeDriverLicenseBack", "DeDriverLicenseBack")),
    DeResidencePermitFront(GenericDocumentType("DeResidencePermitFront", "DeResidencePermitFront", "DeResidencePermitFront")),
    DeResidencePermitBack(GenericDocumentType("DeResidencePermitBack", "DeResidencePermitBack", "DeResidencePermitBack")),
    EuropeanHealthInsuranceCard(GenericDocumentType("EuropeanHealthInsuranceCard", "EuropeanHealthInsuranceCard", "EuropeanHealthInsuranceCard")),
    DeHealthInsuranceCardFront(GenericDocumentType("DeHealthInsuranceCardFront", "DeHealthInsuranceCardFront", "DeHealthInsuranceCardFront")),
    MRZ(GenericDocumentType("MRZ", "MRZ", "MRZ"));

    companion object {
        /**
         * Every entry, in declaration order.
         */
        val ALL_TYPES = listOf(
            DeIdCardFront, DeIdCardBack, DePassport, DeDriverLicenseFront, DeDriverLicenseBack,
            DeResidencePermitFront, DeResidencePermitBack, EuropeanHealthInsuranceCard,
            DeHealthInsuranceCardFront, MRZ
        )
    }
}
