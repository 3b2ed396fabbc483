/*
 * Unchecked argument exception whose optional message goes straight to the
 * IllegalArgumentException constructor.
 */
package io.gallero.sdk.exceptions.tiff;

import androidx.annotation.Nullable;

public final class UnsupportedFilterException extends IllegalArgumentException {
    public UnsupportedFilterException(@Nullable String str) {
        super(str);
    }
}
