/*
 * Unchecked runtime exception whose optional message is held in its own public field, not passed
 * to the superclass.
 */
package io.gallero.sdk.exceptions.crypto;

import androidx.annotation.Nullable;

public final class EncryptionInitException extends RuntimeException {
    @Nullable
    public final String message;

    public EncryptionInitException(@Nullable String str) {
        this.message = str;
    }

    /**
     * Overridden because the superclass was built without a message, so only this field holds the
     * text.
     */
    @Override
    @Nullable
    public String getMessage() {
        return this.message;
    }
}
