/*
 * Contract for analysing document quality from plain, BGR or JPEG byte arrays with width, height
 * and orientation, or from a Bitmap with orientation. Any result may be null.
 */
package io.gallero.sdk.process;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DocumentQualityAnalyzer {
    /**
     * Unlike the MrzScanner scan methods, image input here is marked non-null.
     */
    @Nullable
    DocumentQualityAnalyzerResult analyze(@NonNull byte[] imageData, int width, int height, int orientation);

    @Nullable
    DocumentQualityAnalyzerResult analyzeOnBgr(@NonNull byte[] imageData, int width, int height, int orientation);

    @Nullable
    DocumentQualityAnalyzerResult analyzeOnBitmap(@NonNull Bitmap bitmap, int orientation);

    @Nullable
    DocumentQualityAnalyzerResult analyzeOnJpeg(@NonNull byte[] imageData, int width, int height, int orientation);

    void setConfiguration(@NonNull DocumentQualityAnalyzerConfiguration documentQualityAnalyzerConfiguration);
}
