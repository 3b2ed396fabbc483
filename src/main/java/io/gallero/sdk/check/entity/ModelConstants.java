/*
 * Static lookup tables for the check document models: fieldProps maps each field entry to its
 * display properties, and docProps maps each check type name to its DocumentProperties. Both maps
 * are built once during class initialisation and handed out through the getters of the INSTANCE
 * singleton, which return the maps themselves. Field names are written as a document type and a
 * field joined by a dot. Each prefix except the two Check entries matches a docProps key, such as
 * USACheck. Every field here uses DisplayState.AlwaysVisible.
 */
package io.gallero.sdk.check.entity;

import io.gallero.genericdocument.entity.DocumentProperties;
import io.gallero.genericdocument.entity.FieldProperties;
import propertypairs.FieldPropertiesPairs;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import androidx.annotation.NonNull;

/**
 * Constants used to generate GenericDocument models for Check
 */
public final class ModelConstants {
    /**
     * Single shared instance, needed because the getters are instance methods even though they
     * read static fields, so callers write ModelConstants.INSTANCE.getFieldProps(). It is created
     * before the two maps in static initialisation order, which is harmless only because the
     * private constructor reads neither map.
     */
    @NonNull
    public static final ModelConstants INSTANCE = new ModelConstants();

    /**
     * Built with Kotlin mapOf, which keeps entries in the order written and, when two pairs share
     * a key, keeps only the value from the later pair, so adding an entry whose key already exists
     * silently replaces the earlier one instead of failing. The first entry is made directly with
     * TuplesKt.to, pairing the key Check.FontType with a FieldProperties labelled Check font.
     * Every other entry comes from FieldPropertiesPairs.pair called with a label, a display state
     * and a dotted name. Labels such as AccountNumber repeat across countries, eight times in that
     * case, and are told apart only by the dotted name.
     */
    @NonNull
    private static final Map<String, FieldProperties> fieldProps = MapsKt.mapOf(
            TuplesKt.to(
                    "Check.FontType",
                    new FieldProperties("Check font", FieldProperties.DisplayState.AlwaysVisible)
            ),
            FieldPropertiesPairs.pair(
                    "Raw String", FieldProperties.DisplayState.AlwaysVisible,
                    "Check.RawString"
            ),
            FieldPropertiesPairs.pair(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "USACheck.AccountNumber"
            ),
            FieldPropertiesPairs.pair(
                    "AuxiliaryOnUs", FieldProperties.DisplayState.AlwaysVisible,
                    "USACheck.AuxiliaryOnUs"
            ),
            FieldPropertiesPairs.pair(
                    "TransitNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "USACheck.TransitNumber"
            ),
            FieldPropertiesPairs.pair(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "UAECheck.AccountNumber"
            ),
            FieldPropertiesPairs.pair(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "UAECheck.ChequeNumber"
            ),
            FieldPropertiesPairs.pair(
                    "RoutingNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "UAECheck.RoutingNumber"
            ),
            FieldPropertiesPairs.pair(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "FRACheck.AccountNumber"
            ),
            FieldPropertiesPairs.pair(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "FRACheck.ChequeNumber"
            ),
            FieldPropertiesPairs.pair(
                    "RoutingNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "FRACheck.RoutingNumber"
            ),
            FieldPropertiesPairs.pair(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "ISRCheck.AccountNumber"
            ),
            FieldPropertiesPairs.pair(
                    "BankNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "ISRCheck.BankNumber"
            ),
            FieldPropertiesPairs.pair(
                    "BranchNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "ISRCheck.BranchNumber"
            ),
            FieldPropertiesPairs.pair(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "ISRCheck.ChequeNumber"
            ),
            FieldPropertiesPairs.pair(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "KWTCheck.AccountNumber"
            ),
            FieldPropertiesPairs.pair(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "KWTCheck.ChequeNumber"
            ),
            FieldPropertiesPairs.pair(
                    "SortCode", FieldProperties.DisplayState.AlwaysVisible,
                    "KWTCheck.SortCode"
            ),
            FieldPropertiesPairs.pair(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.AccountNumber"
            ),
            FieldPropertiesPairs.pair(
                    "AuxDomestic", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.AuxDomestic"
            ),
            FieldPropertiesPairs.pair(
                    "BSB", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.BSB"
            ),
            FieldPropertiesPairs.pair(
                    "ExtraAuxDomestic", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.ExtraAuxDomestic"
            ),
            FieldPropertiesPairs.pair(
                    "TransactionCode", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.TransactionCode"
            ),
            FieldPropertiesPairs.pair(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "INDCheck.AccountNumber"
            ),
            FieldPropertiesPairs.pair(
                    "SerialNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "INDCheck.SerialNumber"
            ),
            FieldPropertiesPairs.pair(
                    "SortNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "INDCheck.SortNumber"
            ),
            FieldPropertiesPairs.pair(
                    "TransactionCode", FieldProperties.DisplayState.AlwaysVisible,
                    "INDCheck.TransactionCode"
            ),
            FieldPropertiesPairs.pair(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.AccountNumber"
            ),
            FieldPropertiesPairs.pair(
                    "BankNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.BankNumber"
            ),
            FieldPropertiesPairs.pair(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.ChequeNumber"
            ),
            FieldPropertiesPairs.pair(
                    "DesignationNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.DesignationNumber"
            ),
            FieldPropertiesPairs.pair(
                    "TransactionCode", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.TransactionCode"
            ),
            FieldPropertiesPairs.pair(
                    "TransitNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.TransitNumber"
            )
    );

    /**
     * One entry per check type: eight countries plus UnknownCheck. Each DocumentProperties is
     * given the same string as its key. No dotted name in fieldProps starts with UnknownCheck, and
     * the Check prefix used by the font and raw string fields has no entry here.
     */
    @NonNull
    private static final Map<String, DocumentProperties> docProps = MapsKt.mapOf(
            TuplesKt.to(
                    "USACheck", new DocumentProperties("USACheck")
            ),
            TuplesKt.to(
                    "UAECheck", new DocumentProperties("UAECheck")
            ),
            TuplesKt.to(
                    "FRACheck", new DocumentProperties("FRACheck")
            ),
            TuplesKt.to(
                    "ISRCheck", new DocumentProperties("ISRCheck")
            ),
            TuplesKt.to(
                    "KWTCheck", new DocumentProperties("KWTCheck")
            ),
            TuplesKt.to(
                    "AUSCheck", new DocumentProperties("AUSCheck")
            ),
            TuplesKt.to(
                    "INDCheck", new DocumentProperties("INDCheck")
            ),
            TuplesKt.to(
                    "CANCheck", new DocumentProperties("CANCheck")
            ),
            TuplesKt.to(
                    "UnknownCheck", new DocumentProperties("UnknownCheck")
            )
            );

    /**
     * Private, so INSTANCE stays the only instance. It does no work, so creating INSTANCE has no
     * side effects.
     */
    private ModelConstants(){}

    /**
     * Returns the shared static map itself, not a copy; its keys are check type names such as
     * CANCheck.
     */
    @NonNull
    public final Map<String, DocumentProperties> getDocProps() {
        return docProps;
    }

    /**
     * Returns the shared static field map itself, the same object for every caller and on every
     * call.
     */
    @NonNull
    public final Map<String, FieldProperties> getFieldProps() {
        return fieldProps;
    }
}
