/*
 * Callbacks reporting a finished media request, with either the resulting file or an error code.
 */
package com.zenvolio.service.camera;

import java.io.File;

public interface MediaRequestListener {
    void onMediaSuccess(File mediaFile, MediaRequest mediaRequest);

    void onMediaError(int errorCode, MediaRequest mediaRequest);
}
