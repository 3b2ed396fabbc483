/*
 * Contract for opening an output or input stream on a File; either call may return null or fail
 * with IOException or GeneralSecurityException.
 */
package io.gallero.sdk.persistence.fileio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CoreStreamProvider {
    @Nullable
    OutputStream openOutputStream(@NonNull File file) throws IOException, GeneralSecurityException;

    @Nullable
    InputStream openInputStream(@NonNull File file) throws IOException, GeneralSecurityException;
}
