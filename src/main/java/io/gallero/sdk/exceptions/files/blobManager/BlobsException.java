/*
 * Non-final checked IOException whose optional message is held in its own public field;
 * OcrBlobException extends it.
 */
package io.gallero.sdk.exceptions.files.blobManager;

import java.io.IOException;

import androidx.annotation.Nullable;

public class BlobsException extends IOException {
    @Nullable
    public final String message;

    public BlobsException(@Nullable String str) {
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
