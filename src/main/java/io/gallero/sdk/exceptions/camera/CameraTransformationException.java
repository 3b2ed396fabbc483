/*
 * Unchecked unsupported-operation exception whose optional message is held in its own public
 * field, not in the superclass.
 */
package io.gallero.sdk.exceptions.camera;

import androidx.annotation.Nullable;

public final class CameraTransformationException extends UnsupportedOperationException {
    @Nullable
    public final String message;

    public CameraTransformationException(@Nullable String str) {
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
