/*
 * BlobRuntimeException subtype that adds no state and hands its optional message to the parent
 * constructor.
 */
package io.gallero.sdk.exceptions.ocr;

import io.gallero.sdk.exceptions.files.blobManager.BlobRuntimeException;

import androidx.annotation.Nullable;

public final class OcrBlobRuntimeException extends BlobRuntimeException {
    public OcrBlobRuntimeException(@Nullable String str) {
        super(str);
    }
}
