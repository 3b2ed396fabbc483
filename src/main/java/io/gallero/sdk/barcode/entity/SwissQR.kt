/*
 * Wraps a generic document as a typed SwissQR model and exposes each known field as a FieldModel
 * property. FieldNames holds the raw keys, and NormalizedFieldNames holds the same keys prefixed
 * with the document type. During construction each property runs one findField lookup with its raw
 * key and wraps whatever it finds. An absent field becomes null, except majorVersion, which must
 * be present. The getRequiredDocumentType override reports the fixed type string "SwissQR".
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.findField

/**
 * The document is a plain constructor parameter that this class does not store as its own
 * property, so only the initializers below use it. Each lookup runs once, when the object is
 * built, in declaration order and after the DocumentModel constructor has run.
 */
class SwissQR(document: GenericDocument) : DocumentModel(document) {
    /**
     * These are the raw keys passed to findField, and each property below reads the constant with
     * the matching name. Changing a value here changes which field that property looks up.
     */
    object FieldNames {
        const val ADDITIONAL_BILLING_INFORMATION = "AdditionalBillingInformation"
        const val ADDITIONAL_INFO_TRAILER = "AdditionalInfoTrailer"
        const val ADDITIONAL_INFO_UNSTRUCTURED = "AdditionalInfoUnstructured"
        const val ALTERNATIVE_PROCEDURE_PARAMETER = "AlternativeProcedureParameter"
        const val AMOUNT = "Amount"
        const val CURRENCY = "Currency"
        const val DEBTOR_ADDRESS_TYPE = "DebtorAddressType"
        const val DEBTOR_BUILDING_OR_ADDRESS_LINE_2 = "DebtorBuildingOrAddressLine2"
        const val DEBTOR_COUNTRY = "DebtorCountry"
        const val DEBTOR_NAME = "DebtorName"
        const val DEBTOR_PLACE = "DebtorPlace"
        const val DEBTOR_POSTAL_CODE = "DebtorPostalCode"
        const val DEBTOR_STREET_OR_ADDRESS_LINE_1 = "DebtorStreetOrAddressLine1"
        const val DUE_DATE = "DueDate"
        const val ENCODING = "Encoding"
        const val FINAL_PAYEE_ADDRESS_TYPE = "FinalPayeeAddressType"
        const val FINAL_PAYEE_BUILDING_OR_ADDRESS_LINE_2 = "FinalPayeeBuildingOrAddressLine2"
        const val FINAL_PAYEE_COUNTRY = "FinalPayeeCountry"
        const val FINAL_PAYEE_NAME = "FinalPayeeName"
        const val FINAL_PAYEE_PLACE = "FinalPayeePlace"
        const val FINAL_PAYEE_POSTAL_CODE = "FinalPayeePostalCode"
        const val FINAL_PAYEE_STREET_OR_ADDRESS_LINE_1 = "FinalPayeeStreetOrAddressLine1"
        const val IBAN = "IBAN"
        const val MAJOR_VERSION = "MajorVersion"
        const val PAYEE_ADDRESS_TYPE = "PayeeAddressType"
        const val PAYEE_BUILDING_OR_ADDRESS_LINE_2 = "PayeeBuildingOrAddressLine2"
        const val PAYEE_COUNTRY = "PayeeCountry"
        const val PAYEE_NAME = "PayeeName"
        const val PAYEE_PLACE = "PayeePlace"
        const val PAYEE_POSTAL_CODE = "PayeePostalCode"
        const val PAYEE_STREET_OR_ADDRESS_LINE_1 = "PayeeStreetOrAddressLine1"
        const val PAYMENT_REFERENCE = "PaymentReference"
        const val PAYMENT_REFERENCE_TYPE = "PaymentReferenceType"
    }

    /**
     * These are the raw keys qualified by the document type and a dot. For example, AMOUNT becomes
     * "SwissQR" + "." + "Amount" = "SwissQR.Amount". Because they are built only from other const
     * vals, they are compile-time constants too.
     */
    object NormalizedFieldNames {
        const val ADDITIONAL_BILLING_INFORMATION = "$DOCUMENT_TYPE.${FieldNames.ADDITIONAL_BILLING_INFORMATION}"
        const val ADDITIONAL_INFO_TRAILER = "$DOCUMENT_TYPE.${FieldNames.ADDITIONAL_INFO_TRAILER}"
        const val ADDITIONAL_INFO_UNSTRUCTURED = "$DOCUMENT_TYPE.${FieldNames.ADDITIONAL_INFO_UNSTRUCTURED}"
        const val ALTERNATIVE_PROCEDURE_PARAMETER = "$DOCUMENT_TYPE.${FieldNames.ALTERNATIVE_PROCEDURE_PARAMETER}"
        const val AMOUNT = "$DOCUMENT_TYPE.${FieldNames.AMOUNT}"
        const val CURRENCY = "$DOCUMENT_TYPE.${FieldNames.CURRENCY}"
        const val DEBTOR_ADDRESS_TYPE = "$DOCUMENT_TYPE.${FieldNames.DEBTOR_ADDRESS_TYPE}"
        const val DEBTOR_BUILDING_OR_ADDRESS_LINE_2 = "$DOCUMENT_TYPE.${FieldNames.DEBTOR_BUILDING_OR_ADDRESS_LINE_2}"
        const val DEBTOR_COUNTRY = "$DOCUMENT_TYPE.${FieldNames.DEBTOR_COUNTRY}"
        const val DEBTOR_NAME = "$DOCUMENT_TYPE.${FieldNames.DEBTOR_NAME}"
        const val DEBTOR_PLACE = "$DOCUMENT_TYPE.${FieldNames.DEBTOR_PLACE}"
        const val DEBTOR_POSTAL_CODE = "$DOCUMENT_TYPE.${FieldNames.DEBTOR_POSTAL_CODE}"
        const val DEBTOR_STREET_OR_ADDRESS_LINE_1 = "$DOCUMENT_TYPE.${FieldNames.DEBTOR_STREET_OR_ADDRESS_LINE_1}"
        const val DUE_DATE = "$DOCUMENT_TYPE.${FieldNames.DUE_DATE}"
        const val ENCODING = "$DOCUMENT_TYPE.${FieldNames.ENCODING}"
        const val FINAL_PAYEE_ADDRESS_TYPE = "$DOCUMENT_TYPE.${FieldNames.FINAL_PAYEE_ADDRESS_TYPE}"
        const val FINAL_PAYEE_BUILDING_OR_ADDRESS_LINE_2 = "$DOCUMENT_TYPE.${FieldNames.FINAL_PAYEE_BUILDING_OR_ADDRESS_LINE_2}"
        const val FINAL_PAYEE_COUNTRY = "$DOCUMENT_TYPE.${FieldNames.FINAL_PAYEE_COUNTRY}"
        const val FINAL_PAYEE_NAME = "$DOCUMENT_TYPE.${FieldNames.FINAL_PAYEE_NAME}"
        const val FINAL_PAYEE_PLACE = "$DOCUMENT_TYPE.${FieldNames.FINAL_PAYEE_PLACE}"
        const val FINAL_PAYEE_POSTAL_CODE = "$DOCUMENT_TYPE.${FieldNames.FINAL_PAYEE_POSTAL_CODE}"
        const val FINAL_PAYEE_STREET_OR_ADDRESS_LINE_1 = "$DOCUMENT_TYPE.${FieldNames.FINAL_PAYEE_STREET_OR_ADDRESS_LINE_1}"
        const val IBAN = "$DOCUMENT_TYPE.${FieldNames.IBAN}"
        const val MAJOR_VERSION = "$DOCUMENT_TYPE.${FieldNames.MAJOR_VERSION}"
        const val PAYEE_ADDRESS_TYPE = "$DOCUMENT_TYPE.${FieldNames.PAYEE_ADDRESS_TYPE}"
        const val PAYEE_BUILDING_OR_ADDRESS_LINE_2 = "$DOCUMENT_TYPE.${FieldNames.PAYEE_BUILDING_OR_ADDRESS_LINE_2}"
        const val PAYEE_COUNTRY = "$DOCUMENT_TYPE.${FieldNames.PAYEE_COUNTRY}"
        const val PAYEE_NAME = "$DOCUMENT_TYPE.${FieldNames.PAYEE_NAME}"
        const val PAYEE_PLACE = "$DOCUMENT_TYPE.${FieldNames.PAYEE_PLACE}"
        const val PAYEE_POSTAL_CODE = "$DOCUMENT_TYPE.${FieldNames.PAYEE_POSTAL_CODE}"
        const val PAYEE_STREET_OR_ADDRESS_LINE_1 = "$DOCUMENT_TYPE.${FieldNames.PAYEE_STREET_OR_ADDRESS_LINE_1}"
        const val PAYMENT_REFERENCE = "$DOCUMENT_TYPE.${FieldNames.PAYMENT_REFERENCE}"
        const val PAYMENT_REFERENCE_TYPE = "$DOCUMENT_TYPE.${FieldNames.PAYMENT_REFERENCE_TYPE}"
    }

    /**
     * DOCUMENT_TYPE is the prefix of every normalized name and the value getRequiredDocumentType
     * returns. DOCUMENT_NORMALIZED_TYPE is set to the same constant, so both read "SwissQR".
     */
    companion object {
        const val DOCUMENT_TYPE = "SwissQR"
        const val DOCUMENT_NORMALIZED_TYPE = DOCUMENT_TYPE
    }

    /**
     * Returns a fixed constant that does not depend on the wrapped document's content.
     */
    override fun getRequiredDocumentType(): String {
        return DOCUMENT_TYPE
    }

    /**
     * Optional fields all follow one pattern: findField with the raw key, then ?.let wraps a found
     * field in a new FieldModel. A null lookup leaves the property null instead of throwing, so
     * callers must null-check each of these.
     */
    val additionalBillingInformation: FieldModel? =
        (document.findField(FieldNames.ADDITIONAL_BILLING_INFORMATION))?.let { FieldModel(it) }

    val additionalInfoTrailer: FieldModel? =
        (document.findField(FieldNames.ADDITIONAL_INFO_TRAILER))?.let { FieldModel(it) }

    val additionalInfoUnstructured: FieldModel? =
        (document.findField(FieldNames.ADDITIONAL_INFO_UNSTRUCTURED))?.let { FieldModel(it) }

    val alternativeProcedureParameter: FieldModel? =
        (document.findField(FieldNames.ALTERNATIVE_PROCEDURE_PARAMETER))?.let { FieldModel(it) }

    /**
     * Amount and currency are looked up separately, and each can be null on its own. Nothing here
     * ties them together, so a model can hold an amount with no currency or the reverse.
     */
    val amount: FieldModel? = (document.findField(FieldNames.AMOUNT))?.let { FieldModel(it) }

    val currency: FieldModel? = (document.findField(FieldNames.CURRENCY))?.let { FieldModel(it) }

    /**
     * The debtor address is spread over six independent lookups, so any subset of them may be
     * present. No step here checks that the address parts fit together.
     */
    val debtorAddressType: FieldModel? =
        (document.findField(FieldNames.DEBTOR_ADDRESS_TYPE))?.let { FieldModel(it) }

    val debtorBuildingOrAddressLine2: FieldModel? =
        (document.findField(FieldNames.DEBTOR_BUILDING_OR_ADDRESS_LINE_2))?.let { FieldModel(it) }

    val debtorCountry: FieldModel? =
        (document.findField(FieldNames.DEBTOR_COUNTRY))?.let { FieldModel(it) }

    val debtorName: FieldModel? = (document.findField(FieldNames.DEBTOR_NAME))?.let { FieldModel(it) }

    val debtorPlace: FieldModel? = (document.findField(FieldNames.DEBTOR_PLACE))?.let { FieldModel(it) }

    val debtorPostalCode: FieldModel? =
        (document.findField(FieldNames.DEBTOR_POSTAL_CODE))?.let { FieldModel(it) }

    val debtorStreetOrAddressLine1: FieldModel? =
        (document.findField(FieldNames.DEBTOR_STREET_OR_ADDRESS_LINE_1))?.let { FieldModel(it) }

    /**
     * The due date is wrapped as found, with no parsing or date check in this class.
     */
    val dueDate: FieldModel? = (document.findField(FieldNames.DUE_DATE))?.let { FieldModel(it) }

    val encoding: FieldModel? = (document.findField(FieldNames.ENCODING))?.let { FieldModel(it) }

    /**
     * The final payee group repeats the debtor group's six-key address layout; only the key prefix
     * differs.
     */
    val finalPayeeAddressType: FieldModel? =
        (document.findField(FieldNames.FINAL_PAYEE_ADDRESS_TYPE))?.let { FieldModel(it) }

    /**
     * This follows the same null-safe wrapping as the other fields; the multi-line form only
     * splits the FieldModel call across lines.
     */
    val finalPayeeBuildingOrAddressLine2: FieldModel? =
        (document.findField(FieldNames.FINAL_PAYEE_BUILDING_OR_ADDRESS_LINE_2))?.let {
            FieldModel(
                it
            )
        }

    val finalPayeeCountry: FieldModel? =
        (document.findField(FieldNames.FINAL_PAYEE_COUNTRY))?.let { FieldModel(it) }

    val finalPayeeName: FieldModel? =
        (document.findField(FieldNames.FINAL_PAYEE_NAME))?.let { FieldModel(it) }

    val finalPayeePlace: FieldModel? =
        (document.findField(FieldNames.FINAL_PAYEE_PLACE))?.let { FieldModel(it) }

    val finalPayeePostalCode: FieldModel? =
        (document.findField(FieldNames.FINAL_PAYEE_POSTAL_CODE))?.let { FieldModel(it) }

    val finalPayeeStreetOrAddressLine1: FieldModel? =
        (document.findField(FieldNames.FINAL_PAYEE_STREET_OR_ADDRESS_LINE_1))?.let { FieldModel(it) }

    /**
     * The IBAN is wrapped as found, with no format or checksum check here. Just below,
     * majorVersion uses !! instead of ?.let. A document without that key makes construction throw
     * NullPointerException, so no SwissQR is created, although the lookups declared above have
     * already run.
     */
    val iban: FieldModel? = (document.findField(FieldNames.IBAN))?.let { FieldModel(it) }

    // Required field: the document must contain it
    val majorVersion: FieldModel =
        FieldModel(document.findField(FieldNames.MAJOR_VERSION)!!)

    /**
     * The payee group has the same six-key address layout as the debtor and final payee groups,
     * and each part is nullable on its own.
     */
    val payeeAddressType: FieldModel? =
        (document.findField(FieldNames.PAYEE_ADDRESS_TYPE))?.let { FieldModel(it) }

    val payeeBuildingOrAddressLine2: FieldModel? =
        (document.findField(FieldNames.PAYEE_BUILDING_OR_ADDRESS_LINE_2))?.let { FieldModel(it) }

    val payeeCountry: FieldModel? =
        (document.findField(FieldNames.PAYEE_COUNTRY))?.let { FieldModel(it) }

    val payeeName: FieldModel? = (document.findField(FieldNames.PAYEE_NAME))?.let { FieldModel(it) }

    val payeePlace: FieldModel? =
        (document.findField(FieldNames.PAYEE_PLACE))?.let { FieldModel(it) }

    val payeePostalCode: FieldModel? =
        (document.findField(FieldNames.PAYEE_POSTAL_CODE))?.let { FieldModel(it) }

    val payeeStreetOrAddressLine1: FieldModel? =
        (document.findField(FieldNames.PAYEE_STREET_OR_ADDRESS_LINE_1))?.let { FieldModel(it) }

    /**
     * The payment reference and its type are read independently. The model does not check that the
     * reference fits its stated type, and either one can be null while the other is present.
     */
    val paymentReference: FieldModel? =
        (document.findField(FieldNames.PAYMENT_REFERENCE))?.let { FieldModel(it) }

    val paymentReferenceType: FieldModel? =
        (document.findField(FieldNames.PAYMENT_REFERENCE_TYPE))?.let { FieldModel(it) }

}
