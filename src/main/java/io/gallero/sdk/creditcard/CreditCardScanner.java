package io.gallero.sdk.creditcard;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>
 * Credit Card scanner interface.
 */
public interface CreditCardScanner {

    /*
     * Configure the scanner.
     *
     * Set scanner configuration at any time.
     */
    void setConfiguration(@NonNull CreditCardScannerConfiguration configuration);

    /**
     * Copy the currently used scanner configuration.
     *
     * @return Actual configuration of the Credit Card scanner in action.
     */
    @NonNull
    CreditCardScannerConfiguration copyCurrentConfiguration();

    /**
     * <p>
     * Reset the scanner's state.
     *
     * After a credit card has been detected successfully and you decide to pause for a while to show
     * the result, you have to clear the state before continuing with scanning the camera frames.
     */
    void clearResult();

    /**
     * Scans a credit card from an uncompressed input image. Note that uncompressed image data can require a lot of working memory
     * and is also processed by internal routines, copies etc. For a single picture this is okay, but do not use this for processing live
     * camera frames.
     *
     * @param imageData byte array with image data.
     * @param inputWidth width of input image
     * @param inputHeight height of input image
     * @param format data format of the image
     * @return Object with all information about the found credit card or {@code null} if nothing found.
     */
    @Nullable
    CreditCardScanningResult scan(@NonNull byte[] imageData, int inputWidth, int inputHeight, int format);

    /**
     * Similar to {@link #scan(byte[], int, int, int)} but with an image of BGR color format (no alpha channel).
     */
    @Nullable
    CreditCardScanningResult scanFromBgr(@NonNull byte[] imageData,  int inputWidth, int inputHeight, int format);

    /**
     * Scans a credit card from a jpeg byte array. This is efficient enough for a single image, but also note that image data
     * can require a lot of working memory and is also processed by internal routines, copies etc. For a single picture this is okay, but
     * never use this for processing live camera frames.
     *
     * @param jpegImageData byte array with single jpeg image.
     * @param format data format of the image
     * @return Object with all information about the found credit card or {@code null} if nothing found.
     */
    @Nullable
    CreditCardScanningResult scanFromJpeg(@NonNull byte[] jpegImageData, int format);

    /**
     * Scans a credit card from a {@code Bitmap}. This is efficient enough for a single image, but also note that image data
     * can require a lot of working memory and is also processed by internal routines, copies etc. For a single picture this is okay, but
     * never use this for processing live camera frames.
     *
     * @param bitmap Bitmap object.
     * @param rotation The orientation of the {@code Bitmap}.
     * @return Object with all information about the found credit card or {@code null} if nothing found.
     */
    @Nullable
    CreditCardScanningResult scanFromBitmap(@NonNull Bitmap bitmap, int rotation);

    /**
     * Scans a credit card from an uncompressed input image with additional {@code roi} param.
     * Only scans inside the specified roi-rectangle, e.g. useful to focus on an specific area.
     */
    @Nullable
    CreditCardScanningResult scanInArea(@NonNull byte[] imageData, int inputWidth, int inputHeight, int format, @NonNull Rect roi);
}
