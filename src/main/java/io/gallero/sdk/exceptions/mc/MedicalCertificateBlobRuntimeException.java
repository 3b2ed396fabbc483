/*
 * BlobRuntimeException subtype that adds no state and hands its optional message to the parent
 * constructor.
 */
package io.gallero.sdk.exceptions.mc;

import io.gallero.sdk.exceptions.files.blobManager.BlobRuntimeException;

import androidx.annotation.Nullable;

public final class MedicalCertificateBlobRuntimeException extends BlobRuntimeException {
    public MedicalCertificateBlobRuntimeException(@Nullable String str) {
        super(str);
    }
}
