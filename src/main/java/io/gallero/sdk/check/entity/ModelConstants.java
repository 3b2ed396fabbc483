package io.gallero.sdk.check.entity;

import io.gallero.genericdocument.entity.DocumentProperties;
import io.gallero.genericdocument.entity.FieldProperties;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import androidx.annotation.NonNull;

/**
 * Constants used to generate GenericDocument models for Check
 */
public final class ModelConstants {
    /**
     * INSTANCE is created before fieldProps and docProps are initialised, so the constructor must
     * not read them, since they are still null at that point. The getters read the static fields
     * at call time, so they see the filled maps.
     */
    @NonNull
    public static final ModelConstants INSTANCE = new ModelConstants();

    /**
     * Keys take the form "<DocumentType>.<Field>". Field names such as AccountNumber recur across
     * countries but stay distinct because of the prefix. If two pairs ever shared a key, mapOf
     * would keep only the last one. Insertion order is preserved.
     */
    @NonNull
    private static final Map<String, FieldProperties> fieldProps = MapsKt.mapOf(
            TuplesKt.to(
                    "Check.FontType",
                    new FieldProperties("Check font", FieldProperties.DisplayState.AlwaysVisible)
            ),
            FieldPairs.of(
                    "Raw String", FieldProperties.DisplayState.AlwaysVisible,
                    "Check.RawString"
            ),
            FieldPairs.of(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "USACheck.AccountNumber"
            ),
            FieldPairs.of(
                    "AuxiliaryOnUs", FieldProperties.DisplayState.AlwaysVisible,
                    "USACheck.AuxiliaryOnUs"
            ),
            FieldPairs.of(
                    "TransitNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "USACheck.TransitNumber"
            ),
            FieldPairs.of(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "UAECheck.AccountNumber"
            ),
            FieldPairs.of(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "UAECheck.ChequeNumber"
            ),
            FieldPairs.of(
                    "RoutingNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "UAECheck.RoutingNumber"
            ),
            FieldPairs.of(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "FRACheck.AccountNumber"
            ),
            FieldPairs.of(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "FRACheck.ChequeNumber"
            ),
            FieldPairs.of(
                    "RoutingNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "FRACheck.RoutingNumber"
            ),
            FieldPairs.of(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "ISRCheck.AccountNumber"
            ),
            FieldPairs.of(
                    "BankNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "ISRCheck.BankNumber"
            ),
            FieldPairs.of(
                    "BranchNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "ISRCheck.BranchNumber"
            ),
            FieldPairs.of(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "ISRCheck.ChequeNumber"
            ),
            FieldPairs.of(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "KWTCheck.AccountNumber"
            ),
            FieldPairs.of(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "KWTCheck.ChequeNumber"
            ),
            FieldPairs.of(
                    "SortCode", FieldProperties.DisplayState.AlwaysVisible,
                    "KWTCheck.SortCode"
            ),
            FieldPairs.of(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.AccountNumber"
            ),
            FieldPairs.of(
                    "AuxDomestic", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.AuxDomestic"
            ),
            FieldPairs.of(
                    "BSB", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.BSB"
            ),
            FieldPairs.of(
                    "ExtraAuxDomestic", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.ExtraAuxDomestic"
            ),
            FieldPairs.of(
                    "TransactionCode", FieldProperties.DisplayState.AlwaysVisible,
                    "AUSCheck.TransactionCode"
            ),
            FieldPairs.of(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "INDCheck.AccountNumber"
            ),
            FieldPairs.of(
                    "SerialNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "INDCheck.SerialNumber"
            ),
            FieldPairs.of(
                    "SortNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "INDCheck.SortNumber"
            ),
            FieldPairs.of(
                    "TransactionCode", FieldProperties.DisplayState.AlwaysVisible,
                    "INDCheck.TransactionCode"
            ),
            FieldPairs.of(
                    "AccountNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.AccountNumber"
            ),
            FieldPairs.of(
                    "BankNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.BankNumber"
            ),
            FieldPairs.of(
                    "ChequeNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.ChequeNumber"
            ),
            FieldPairs.of(
                    "DesignationNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.DesignationNumber"
            ),
            FieldPairs.of(
                    "TransactionCode", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.TransactionCode"
            ),
            FieldPairs.of(
                    "TransitNumber", FieldProperties.DisplayState.AlwaysVisible,
                    "CANCheck.TransitNumber"
            )
    );

    /**
     * Each key equals the name passed to its DocumentProperties. The country prefixes used in
     * fieldProps match these keys. UnknownCheck has an entry here but no fields of its own.
     * Check.FontType and Check.RawString use the bare "Check" prefix, which has no entry in this
     * map.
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
     * Callers reach the maps only through INSTANCE.
     */
    private ModelConstants(){}

    @NonNull
    public final Map<String, DocumentProperties> getDocProps() {
        return docProps;
    }

    @NonNull
    public final Map<String, FieldProperties> getFieldProps() {
        return fieldProps;
    }
}
