/*
 * Serializable contract with two string operations: validate gives a yes-or-no verdict, clean
 * returns a non-null string.
 */
package io.gallero.sdk.textpattern;

import java.io.Serializable;

import androidx.annotation.NonNull;

public interface ContentValidationCallback extends Serializable {

    boolean validate(@NonNull String value);

    @NonNull
    String clean(@NonNull String value);
}
