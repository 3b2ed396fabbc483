/*
 * Contract for reading a machine-readable zone either from a string or from an image given as
 * plain, BGR or JPEG bytes with width, height and orientation, or as a Bitmap with orientation.
 * Every parse and scan result may be null. Configuration is set with setConfiguration and obtained
 * through copyCurrentConfiguration.
 */
package io.gallero.sdk.mrz;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface MrzScanner {
    @NonNull
    MrzScannerConfiguration copyCurrentConfiguration();

    @Nullable
    MrzScannerResult parseString(@NonNull String mrzString);

    /**
     * Image bytes may be null here, while the Rect of the area variants must not be.
     */
    @Nullable
    MrzScannerResult scan(@Nullable byte[] imageData, int width, int height, int orientation);

    @Nullable
    MrzScannerResult scanFromBgr(@Nullable byte[] imageData, int width, int height, int orientation);

    @Nullable
    MrzScannerResult scanFromBitmap(@Nullable Bitmap bitmap, int orientation);

    @Nullable
    MrzScannerResult scanFromJpeg(@Nullable byte[] imageData, int width, int height, int orientation);

    @Nullable
    MrzScannerResult scanFromJpegInArea(@Nullable byte[] imageData, int width, int height, int orientation, @NonNull Rect rect);

    @Nullable
    MrzScannerResult scanInArea(@Nullable byte[] imageData, int width, int height, int orientation, @NonNull Rect rect);

    void setConfiguration(@NonNull MrzScannerConfiguration mrzScannerConfiguration);
}
