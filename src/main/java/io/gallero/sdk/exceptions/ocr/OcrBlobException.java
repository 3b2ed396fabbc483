/*
 * BlobsException subtype adding no state; its message ends up in the inherited public message
 * field.
 */
package io.gallero.sdk.exceptions.ocr;

import io.gallero.sdk.exceptions.files.blobManager.BlobsException;

import androidx.annotation.Nullable;

public final class OcrBlobException extends BlobsException {
    public OcrBlobException(@Nullable String str) {
        super(str);
    }
}
