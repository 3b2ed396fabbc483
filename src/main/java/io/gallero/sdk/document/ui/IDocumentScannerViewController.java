package io.gallero.sdk.document.ui;

import io.gallero.sdk.common.AspectRatio;
import io.gallero.sdk.ui.IScannerViewController;

import java.util.List;

import androidx.annotation.Nullable;

/**
 * {@link GalleroScannerView} controller to control the {@link GalleroScannerView}
 * using a property-based configuration approach.
 */
public interface IDocumentScannerViewController extends IScannerViewController {
    // Setters

    /**
     * Configures the accepted aspect ratios for automatic document capturing.
     * <p>
     * Can be either <code>null</code> or empty to accept all aspect ratios (default behaviour).
     * To accept only one or more aspect ratios, just pass the aspect ratios list containing the accepted aspect ratios.
     * For example, you want to accept only A4 documents: <code>DocumentScannerViewController.setRequiredAspectRatios(Collections.singletonList(new AspectRatio(1, Math.sqrt(2))))</code>
     * or any other set of aspect ratios for your specific use cases.
     * Please note, it is important to keep in mind that {@link AspectRatio} is a holder class for aspect ratio components,
     * and it doesn't represent any specific aspect ratio.
     * <p>
     * To ignore (or disable) this property simply pass <code>null</code> to this function.
     */
    void setRequiredAspectRatios(@Nullable List<AspectRatio> requiredAspectRatios);

    /**
     * Sets the accepted maximum angle score between the detected polygon and the expected rectangular shape.
     */
    void setAcceptedAngleScore(double angleScore);

    /**
     * Sets the accepted maximum aspect ratio score between the detected polygon and the expected/required aspect ratio.
     */
    void setAcceptedAspectRatioScore(double aspectRatioScore);

    /**
     * Sets the accepted minimum visible area score between the visible area within the viewport.
     */
    void setAcceptedSizeScore(double sizeScore);

    /**
     * Sets the accepted minimum brightness threshold.
     */
    void setAcceptedBrightnessThreshold(double brightnessThreshold);

    /**
     * Enables / disables automatic polygon detection ignoring orientation mismatch.
     */
    void setIgnoreOrientationMismatch(boolean ignoreOrientationMismatch);

}
