/*
 * Checked IOException whose optional message is held in its own public field rather than passed to
 * the superclass constructor.
 */
package io.gallero.sdk.exceptions.imageprocessing;

import java.io.IOException;

import androidx.annotation.Nullable;

public final class BitmapAccessException extends IOException {
    @Nullable
    public final String message;

    public BitmapAccessException(@Nullable String str) {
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
