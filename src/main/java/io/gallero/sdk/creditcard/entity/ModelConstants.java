/*
 * Static display metadata for the credit card model: three CreditCard fields, all always visible,
 * and one document type, exposed through the INSTANCE singleton.
 */
package io.gallero.sdk.creditcard.entity;

import io.gallero.genericdocument.entity.DocumentProperties;
import io.gallero.genericdocument.entity.FieldProperties;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import androidx.annotation.NonNull;

public final class ModelConstants {

    @NonNull
    public static final ModelConstants INSTANCE = new ModelConstants();

    @NonNull
    private static final Map<String, FieldProperties> fieldProps = MapsKt.mapOf(
            TuplesKt.to("CreditCard.CardNumber", new FieldProperties("Card Number", FieldProperties.DisplayState.AlwaysVisible)),
            TuplesKt.to("CreditCard.CardholderName", new FieldProperties("Cardholder Name", FieldProperties.DisplayState.AlwaysVisible)),
            TuplesKt.to("CreditCard.ExpiryDate", new FieldProperties("Expiry Date", FieldProperties.DisplayState.AlwaysVisible))
    );

    /**
     * The key CreditCard matches the prefix of every field name above, while its display label
     * reads Credit Card Fields.
     */
    @NonNull
    private static final Map<String, DocumentProperties> docProps = MapsKt.mapOf(
            TuplesKt.to("CreditCard", new DocumentProperties("Credit Card Fields"))
    );

    private ModelConstants(){}

    /**
     * Both getters return the shared static maps themselves rather than copies.
     */
    @NonNull
    public final Map<String, DocumentProperties> getDocProps() {
        return docProps;
    }

    @NonNull
    public final Map<String, FieldProperties> getFieldProps() {
        return fieldProps;
    }

}
