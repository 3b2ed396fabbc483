/*
 * Checked exception whose optional message is held in its own public field rather than passed to
 * the Exception superclass.
 */
package io.gallero.sdk.exceptions.camera;

import androidx.annotation.Nullable;

public final class CameraParametersException extends Exception {
    @Nullable
    public final String message;

    public CameraParametersException(@Nullable String str) {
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
