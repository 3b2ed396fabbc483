/*
 * Unchecked argument exception whose optional message is held in its own public field rather than
 * passed to the superclass.
 */
package io.gallero.sdk.exceptions.camera;

import androidx.annotation.Nullable;

public final class CameraConfigurationException extends IllegalArgumentException {
    @Nullable
    public final String message;

    public CameraConfigurationException(@Nullable String str) {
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
