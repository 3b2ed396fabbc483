/*
 * Unchecked unsupported-operation exception whose optional message is held in its own public field
 * rather than passed to the superclass.
 */
package io.gallero.sdk.exceptions.imageprocessing;

import androidx.annotation.Nullable;

public final class ImageProcessorInitialisationException extends UnsupportedOperationException {
    @Nullable
    public final String message;

    public ImageProcessorInitialisationException(@Nullable String str) {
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
