/*
 * Unchecked exception whose optional message is passed straight to the
 * UnsupportedOperationException constructor.
 */
package io.gallero.sdk.exceptions.base;

import androidx.annotation.Nullable;

public final class SdkInjectionException extends UnsupportedOperationException {
    public SdkInjectionException(@Nullable String str) {
        super(str);
    }
}
