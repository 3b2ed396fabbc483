/*
 * Wraps a GenericDocument as a typed boarding pass. The constructor looks up each field by name
 * with findField and wraps the result in a FieldModel, then builds one Leg model for each nested
 * "Leg" child document. Required lookups use !!, so a missing required field throws during
 * construction; optional Leg lookups yield null instead. The FieldNames objects hold the plain
 * lookup keys. The NormalizedFieldNames objects join those keys onto a dotted type path rooted at
 * "BoardingPass", such as "BoardingPass.Name" or "BoardingPass.Leg.SeatNumber".
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.findField
import documentmodel.findDocuments

/**
 * Property initializers run in declaration order after the DocumentModel constructor has finished.
 * If one of the four top-level lookups fails, construction stops before any Leg is built.
 */
class BoardingPass(
    document: GenericDocument
) : DocumentModel(document) {
    /**
     * Each of the four top-level fields is required: if findField returns null, !! throws a
     * NullPointerException, so there is no BoardingPass object with a missing ticket, name, leg
     * count or security data.
     */
    val electronicTicket = FieldModel(findField(document, FieldNames.ELECTRONIC_TICKET)!!)
    val name = FieldModel(findField(document, FieldNames.NAME)!!)
    val numberOfLegs = FieldModel(findField(document, FieldNames.NUMBER_OF_LEGS)!!)
    val securityData = FieldModel(findField(document, FieldNames.SECURITY_DATA)!!)
    /**
     * One Leg is built per child document findDocuments returns for "Leg", which matches
     * Leg.DOCUMENT_TYPE.
     * The list size comes from those entries, not from numberOfLegs. Any leg missing a required
     * field makes this whole constructor throw.
     */
    val legs = findDocuments(document, "Leg").map { Leg(it) }
    /**
     * Returns "BoardingPass", because DOCUMENT_NORMALIZED_TYPE equals DOCUMENT_TYPE at this level.
     * Leg, by contrast, returns its bare "Leg" rather than its normalized "BoardingPass.Leg".
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_NORMALIZED_TYPE

    /**
     * Leg is a nested class, not an inner one, so it holds no reference to the BoardingPass that
     * built it. It reads only its own child document. Of its 31 fields, 10 are required through !!
     * and 21 are optional.
     */
    class Leg(
        document: GenericDocument
    ) : DocumentModel(document) {
        /**
         * Optional pattern: ?.let wraps the field only when findField finds it, so the property
         * type is FieldModel? and callers must null-check it. A missing optional field never stops
         * construction.
         */
        val airlineDesignatorOfBoardingPassIssuer = findField(document, FieldNames.AIRLINE_DESIGNATOR_OF_BOARDING_PASS_ISSUER)?.let { FieldModel(it) }
        val airlineNumericCode = findField(document, FieldNames.AIRLINE_NUMERIC_CODE)?.let { FieldModel(it) }
        val baggageTagLicensePlateNumbers = findField(document, FieldNames.BAGGAGE_TAG_LICENSE_PLATE_NUMBERS)?.let { FieldModel(it) }
        /**
         * Required pattern: a null lookup throws from the Leg constructor, and that exception
         * passes through the map in BoardingPass.legs and out of the BoardingPass constructor.
         */
        val checkInSequenceNumber = FieldModel(findField(document, FieldNames.CHECK_IN_SEQUENCE_NUMBER)!!)
        val compartmentCode = FieldModel(findField(document, FieldNames.COMPARTMENT_CODE)!!)
        val dateOfBoardingPassIssuanceJulian = findField(document, FieldNames.DATE_OF_BOARDING_PASS_ISSUANCE_JULIAN)?.let { FieldModel(it) }
        /**
         * Required, unlike dateOfBoardingPassIssuanceJulian just above it, which is optional and
         * may be null.
         */
        val dateOfFlightJulian = FieldModel(findField(document, FieldNames.DATE_OF_FLIGHT_JULIAN)!!)
        val departureAirportCode = FieldModel(findField(document, FieldNames.DEPARTURE_AIRPORT_CODE)!!)
        val destinationAirportCode = FieldModel(findField(document, FieldNames.DESTINATION_AIRPORT_CODE)!!)
        val documentFormSerialNumber = findField(document, FieldNames.DOCUMENT_FORM_SERIAL_NUMBER)?.let { FieldModel(it) }
        val documentType = findField(document, FieldNames.DOCUMENT_TYPE)?.let { FieldModel(it) }
        val fastTrack = findField(document, FieldNames.FAST_TRACK)?.let { FieldModel(it) }
        val firstNonConsecutiveBaggageTagLicensePlateNumber = findField(document, FieldNames.FIRST_NON_CONSECUTIVE_BAGGAGE_TAG_LICENSE_PLATE_NUMBER)?.let { FieldModel(it) }
        val flightNumber = FieldModel(findField(document, FieldNames.FLIGHT_NUMBER)!!)
        val forIndividualAirlineUse = findField(document, FieldNames.FOR_INDIVIDUAL_AIRLINE_USE)?.let { FieldModel(it) }
        val freeBaggageAllowance = findField(document, FieldNames.FREE_BAGGAGE_ALLOWANCE)?.let { FieldModel(it) }
        val frequentFlyerAirlineDesignator = findField(document, FieldNames.FREQUENT_FLYER_AIRLINE_DESIGNATOR)?.let { FieldModel(it) }
        val frequentFlyerNumber = findField(document, FieldNames.FREQUENT_FLYER_NUMBER)?.let { FieldModel(it) }
        val idadIndicator = findField(document, FieldNames.IDAD_INDICATOR)?.let { FieldModel(it) }
        val internationalDocumentationVerification = findField(document, FieldNames.INTERNATIONAL_DOCUMENTATION_VERIFICATION)?.let { FieldModel(it) }
        val marketingCarrierDesignator = findField(document, FieldNames.MARKETING_CARRIER_DESIGNATOR)?.let { FieldModel(it) }
        /**
         * Both operating carrier fields are required, while marketingCarrierDesignator above is
         * optional.
         */
        val operatingCarrierDesignator = FieldModel(findField(document, FieldNames.OPERATING_CARRIER_DESIGNATOR)!!)
        val operatingCarrierPNRCode = FieldModel(findField(document, FieldNames.OPERATING_CARRIER_PNR_CODE)!!)
        val passengerDescription = findField(document, FieldNames.PASSENGER_DESCRIPTION)?.let { FieldModel(it) }
        val passengerStatus = FieldModel(findField(document, FieldNames.PASSENGER_STATUS)!!)
        val seatNumber = FieldModel(findField(document, FieldNames.SEAT_NUMBER)!!)
        val secondNonConsecutiveBaggageTagLicensePlateNumber = findField(document, FieldNames.SECOND_NON_CONSECUTIVE_BAGGAGE_TAG_LICENSE_PLATE_NUMBER)?.let { FieldModel(it) }
        val selecteeIndicator = findField(document, FieldNames.SELECTEE_INDICATOR)?.let { FieldModel(it) }
        val sourceOfBoardingPassIssuance = findField(document, FieldNames.SOURCE_OF_BOARDING_PASS_ISSUANCE)?.let { FieldModel(it) }
        val sourceOfCheckIn = findField(document, FieldNames.SOURCE_OF_CHECK_IN)?.let { FieldModel(it) }
        val versionNumber = findField(document, FieldNames.VERSION_NUMBER)?.let { FieldModel(it) }

        /**
         * Returns the bare "Leg" string, the same value the outer class passes to findDocuments,
         * not the dotted normalized type.
         */
        override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

        /**
         * Inside Leg, an unqualified FieldNames resolves to this nested object and not the outer
         * BoardingPass.FieldNames. That is why every findField call in Leg uses these keys. A key
         * that is added here but not read by a property has no effect on lookup.
         */
        object FieldNames {
            const val AIRLINE_DESIGNATOR_OF_BOARDING_PASS_ISSUER = "AirlineDesignatorOfBoardingPassIssuer"
            const val AIRLINE_NUMERIC_CODE = "AirlineNumericCode"
            const val BAGGAGE_TAG_LICENSE_PLATE_NUMBERS = "BaggageTagLicensePlateNumbers"
            const val CHECK_IN_SEQUENCE_NUMBER = "CheckInSequenceNumber"
            const val COMPARTMENT_CODE = "CompartmentCode"
            const val DATE_OF_BOARDING_PASS_ISSUANCE_JULIAN = "DateOfBoardingPassIssuanceJulian"
            const val DATE_OF_FLIGHT_JULIAN = "DateOfFlightJulian"
            const val DEPARTURE_AIRPORT_CODE = "DepartureAirportCode"
            const val DESTINATION_AIRPORT_CODE = "DestinationAirportCode"
            const val DOCUMENT_FORM_SERIAL_NUMBER = "DocumentFormSerialNumber"
            /**
             * This field key is named "DocumentType" and has nothing to do with the companion
             * DOCUMENT_TYPE constant, whose value is "Leg". Within FieldNames the qualified name
             * keeps the two apart.
             */
            const val DOCUMENT_TYPE = "DocumentType"
            const val FAST_TRACK = "FastTrack"
            const val FIRST_NON_CONSECUTIVE_BAGGAGE_TAG_LICENSE_PLATE_NUMBER = "FirstNonConsecutiveBaggageTagLicensePlateNumber"
            const val FLIGHT_NUMBER = "FlightNumber"
            const val FOR_INDIVIDUAL_AIRLINE_USE = "ForIndividualAirlineUse"
            const val FREE_BAGGAGE_ALLOWANCE = "FreeBaggageAllowance"
            const val FREQUENT_FLYER_AIRLINE_DESIGNATOR = "FrequentFlyerAirlineDesignator"
            const val FREQUENT_FLYER_NUMBER = "FrequentFlyerNumber"
            const val IDAD_INDICATOR = "IDADIndicator"
            const val INTERNATIONAL_DOCUMENTATION_VERIFICATION = "InternationalDocumentationVerification"
            const val MARKETING_CARRIER_DESIGNATOR = "MarketingCarrierDesignator"
            const val OPERATING_CARRIER_DESIGNATOR = "OperatingCarrierDesignator"
            const val OPERATING_CARRIER_PNR_CODE = "OperatingCarrierPNRCode"
            const val PASSENGER_DESCRIPTION = "PassengerDescription"
            const val PASSENGER_STATUS = "PassengerStatus"
            const val SEAT_NUMBER = "SeatNumber"
            const val SECOND_NON_CONSECUTIVE_BAGGAGE_TAG_LICENSE_PLATE_NUMBER = "SecondNonConsecutiveBaggageTagLicensePlateNumber"
            const val SELECTEE_INDICATOR = "SelecteeIndicator"
            const val SOURCE_OF_BOARDING_PASS_ISSUANCE = "SourceOfBoardingPassIssuance"
            const val SOURCE_OF_CHECK_IN = "SourceOfCheckIn"
            const val VERSION_NUMBER = "VersionNumber"
        }

        /**
         * Inside Leg, an unqualified DOCUMENT_NORMALIZED_TYPE resolves to Leg's own companion
         * constant "BoardingPass.Leg". So SEAT_NUMBER here evaluates to
         * "BoardingPass.Leg.SeatNumber". Every entry is a compile-time constant because it only
         * joins other const values.
         */
        object NormalizedFieldNames {
            const val AIRLINE_DESIGNATOR_OF_BOARDING_PASS_ISSUER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.AIRLINE_DESIGNATOR_OF_BOARDING_PASS_ISSUER
            const val AIRLINE_NUMERIC_CODE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.AIRLINE_NUMERIC_CODE
            const val BAGGAGE_TAG_LICENSE_PLATE_NUMBERS = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.BAGGAGE_TAG_LICENSE_PLATE_NUMBERS
            const val CHECK_IN_SEQUENCE_NUMBER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.CHECK_IN_SEQUENCE_NUMBER
            const val COMPARTMENT_CODE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.COMPARTMENT_CODE
            const val DATE_OF_BOARDING_PASS_ISSUANCE_JULIAN = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.DATE_OF_BOARDING_PASS_ISSUANCE_JULIAN
            const val DATE_OF_FLIGHT_JULIAN = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.DATE_OF_FLIGHT_JULIAN
            const val DEPARTURE_AIRPORT_CODE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.DEPARTURE_AIRPORT_CODE
            const val DESTINATION_AIRPORT_CODE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.DESTINATION_AIRPORT_CODE
            const val DOCUMENT_FORM_SERIAL_NUMBER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.DOCUMENT_FORM_SERIAL_NUMBER
            /**
             * Evaluates to "BoardingPass.Leg.DocumentType", which joins the type path with the
             * field key; it is not the type path itself.
             */
            const val DOCUMENT_TYPE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.DOCUMENT_TYPE
            const val FAST_TRACK = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.FAST_TRACK
            const val FIRST_NON_CONSECUTIVE_BAGGAGE_TAG_LICENSE_PLATE_NUMBER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.FIRST_NON_CONSECUTIVE_BAGGAGE_TAG_LICENSE_PLATE_NUMBER
            const val FLIGHT_NUMBER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.FLIGHT_NUMBER
            const val FOR_INDIVIDUAL_AIRLINE_USE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.FOR_INDIVIDUAL_AIRLINE_USE
            const val FREE_BAGGAGE_ALLOWANCE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.FREE_BAGGAGE_ALLOWANCE
            const val FREQUENT_FLYER_AIRLINE_DESIGNATOR = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.FREQUENT_FLYER_AIRLINE_DESIGNATOR
            const val FREQUENT_FLYER_NUMBER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.FREQUENT_FLYER_NUMBER
            const val IDAD_INDICATOR = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.IDAD_INDICATOR
            const val INTERNATIONAL_DOCUMENTATION_VERIFICATION = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.INTERNATIONAL_DOCUMENTATION_VERIFICATION
            const val MARKETING_CARRIER_DESIGNATOR = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.MARKETING_CARRIER_DESIGNATOR
            const val OPERATING_CARRIER_DESIGNATOR = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.OPERATING_CARRIER_DESIGNATOR
            const val OPERATING_CARRIER_PNR_CODE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.OPERATING_CARRIER_PNR_CODE
            const val PASSENGER_DESCRIPTION = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.PASSENGER_DESCRIPTION
            const val PASSENGER_STATUS = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.PASSENGER_STATUS
            const val SEAT_NUMBER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.SEAT_NUMBER
            const val SECOND_NON_CONSECUTIVE_BAGGAGE_TAG_LICENSE_PLATE_NUMBER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.SECOND_NON_CONSECUTIVE_BAGGAGE_TAG_LICENSE_PLATE_NUMBER
            const val SELECTEE_INDICATOR = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.SELECTEE_INDICATOR
            const val SOURCE_OF_BOARDING_PASS_ISSUANCE = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.SOURCE_OF_BOARDING_PASS_ISSUANCE
            const val SOURCE_OF_CHECK_IN = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.SOURCE_OF_CHECK_IN
            const val VERSION_NUMBER = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.VERSION_NUMBER
        }

        /**
         * The Leg companion supplies both the plain type name used for its type check and the
         * dotted prefix used by Leg.NormalizedFieldNames.
         */
        companion object {
            /**
             * The outer legs lookup passes its own "Leg" literal rather than this constant, so the
             * two strings have to be changed together.
             */
            const val DOCUMENT_TYPE = "Leg"
            /**
             * The BoardingPass qualifier is needed because the bare name here means this constant
             * itself, which would make it refer to itself. The value is "BoardingPass.Leg".
             * DOCUMENT_TYPE must be declared before it is read here.
             */
            const val DOCUMENT_NORMALIZED_TYPE = BoardingPass.DOCUMENT_NORMALIZED_TYPE + "." + DOCUMENT_TYPE
        }
    }

    /**
     * Keys for the four top-level fields only. Leg fields use the separate Leg.FieldNames.
     */
    object FieldNames {
        const val ELECTRONIC_TICKET = "ElectronicTicket"
        const val NAME = "Name"
        const val NUMBER_OF_LEGS = "NumberOfLegs"
        const val SECURITY_DATA = "SecurityData"
    }

    /**
     * Each entry joins the top-level type with a key. For example, NAME evaluates to
     * "BoardingPass" + "." + "Name", giving "BoardingPass.Name". NUMBER_OF_LEGS similarly
     * evaluates to "BoardingPass.NumberOfLegs".
     */
    object NormalizedFieldNames {
        const val ELECTRONIC_TICKET = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.ELECTRONIC_TICKET
        const val NAME = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.NAME
        const val NUMBER_OF_LEGS = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.NUMBER_OF_LEGS
        const val SECURITY_DATA = DOCUMENT_NORMALIZED_TYPE + "." + FieldNames.SECURITY_DATA
    }

    /**
     * This companion holds the root of every normalized name in the file.
     */
    companion object {
        /**
         * Root of every dotted name in the file: both NormalizedFieldNames objects and
         * Leg.DOCUMENT_NORMALIZED_TYPE start from this value through DOCUMENT_NORMALIZED_TYPE.
         * Changing it renames all of them at once.
         */
        const val DOCUMENT_TYPE = "BoardingPass"
        /**
         * DOCUMENT_TYPE must be declared before it is read here.
         */
        const val DOCUMENT_NORMALIZED_TYPE = DOCUMENT_TYPE
    }
}
