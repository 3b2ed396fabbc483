/*
 * Non-final unchecked exception passing its optional message to RuntimeException; the
 * medical-certificate and OCR blob runtime exceptions extend it.
 */
package io.gallero.sdk.exceptions.files.blobManager;

import androidx.annotation.Nullable;

public class BlobRuntimeException extends RuntimeException {
    public BlobRuntimeException(@Nullable String str) {
        super(str);
    }
}
