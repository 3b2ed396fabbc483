/*
 * Contract for turning a PDF file into image files in an output directory, returning their Uris,
 * with optional cancellation and progress callbacks. DefaultImpls supplies default arguments from
 * Companion, and Type lists the two extractor kinds.
 */
package io.gallero.sdk.pdf;

import android.graphics.Bitmap;
import android.net.Uri;

import io.gallero.sdk.exceptions.OperationCancelledException;
import io.gallero.sdk.util.LongOperationCancelCallback;
import io.gallero.sdk.util.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PdfImagesExtractor {
    /**
     * Points to the single Companion instance that holds the default quality and scale.
     */
    @NonNull
    public static final Companion COMPANION = Companion.INSTANCE;

    @NonNull
    List<Uri> imageUrlsFromPdf(@NonNull File pdfFile, @NonNull File outputDir, @NonNull String prefix, @NonNull Bitmap.CompressFormat compressFormat, int quality, float scale, @NonNull Bitmap.Config config, @Nullable LongOperationCancelCallback longOperationCancelCallback, @Nullable ProgressCallback progressCallback) throws IOException, OperationCancelledException;

    public static final class DefaultImpls {
        // Fills in the default arguments selected by the bits of mask.
        public static List imageUrlsFromPdf$default(PdfImagesExtractor pdfImagesExtractor, File pdfFile, File outputDir, String prefix, Bitmap.CompressFormat compressFormat, int quality, float scale, Bitmap.Config config, LongOperationCancelCallback longOperationCancelCallback, ProgressCallback progressCallback, int mask, Object obj) throws IOException, OperationCancelledException {
            // A non-null final argument throws at once, so the call goes ahead only when obj is
            // null.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: imageUrlsFromPdf");
            }
            // Each bit set in mask replaces one argument, counting pdfFile as bit 1, so 8 is
            // compressFormat and 256 is progressCallback. For example, mask 48 (16 plus 32) yields
            // quality 90 and scale 2.0f, with the other arguments used as passed.
            return pdfImagesExtractor.imageUrlsFromPdf(pdfFile, outputDir, prefix, (mask & 8) != 0 ? Bitmap.CompressFormat.JPEG : compressFormat, (mask & 16) != 0 ? Companion.defaultQuality : quality, (mask & 32) != 0 ? Companion.defaultScale : scale, (mask & 64) != 0 ? Bitmap.Config.ARGB_8888 : config, (mask & 128) != 0 ? null : longOperationCancelCallback, (mask & 256) != 0 ? null : progressCallback);
        }
    }

    /**
     * Singleton with a private constructor that holds the default quality 90 and scale 2.0f used
     * by DefaultImpls.
     */
    public static final class Companion {
        static final Companion INSTANCE = new Companion();
        private static final int defaultQuality = 90;
        private static final float defaultScale = 2.0f;

        private Companion() {
        }
    }

    public enum Type {
        ANDROID_PDF_WRITER,
        PDFIUM;

        /**
         * Built once from values() when the enum is initialised, and returned unchanged by
         * getEntries.
         */
        private static final EnumEntries<Type> entries = EnumEntriesKt.enumEntries(values());

        @NonNull
        public static EnumEntries<Type> getEntries() {
            return entries;
        }
    }
}
