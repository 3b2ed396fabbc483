/*
 * Maps each check variant to a GenericDocumentType, built here by passing the constant's own name
 * for all three arguments. ALL_TYPES gives callers a fixed list of every variant.
 */
package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocumentType

enum class RootDocumentType(val type: GenericDocumentType) {
    USACheck(GenericDocumentType("USACheck", "USACheck", "USACheck")),
    UAECheck(GenericDocumentType("UAECheck", "UAECheck", "UAECheck")),
    FRACheck(GenericDocumentType("FRACheck", "FRACheck", "FRACheck")),
    ISRCheck(GenericDocumentType("ISRCheck", "ISRCheck", "ISRCheck")),
    KWTCheck(GenericDocumentType("KWTCheck", "KWTCheck", "KWTCheck")),
    AUSCheck(GenericDocumentType("AUSCheck", "AUSCheck", "AUSCheck")),
    INDCheck(GenericDocumentType("INDCheck", "INDCheck", "INDCheck")),
    CANCheck(GenericDocumentType("CANCheck", "CANCheck", "CANCheck")),
    UnknownCheck(GenericDocumentType("UnknownCheck", "UnknownCheck", "UnknownCheck"));

    companion object {

        /**
         * Lists all nine constants in declaration order, matching the enum itself, so a new
         * constant must also be added here or it will be missing from this list.
         */
        val ALL_TYPES = listOf(USACheck, UAECheck, FRACheck, ISRCheck, KWTCheck, AUSCheck, INDCheck, CANCheck, UnknownCheck)
    }
}
