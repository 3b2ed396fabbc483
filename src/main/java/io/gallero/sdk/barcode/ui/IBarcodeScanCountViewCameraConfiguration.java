package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.ui.CameraConfiguration;

/**
 * Interface containing the configuration control for the camera of the barcode scan-count view
 */
public interface IBarcodeScanCountViewCameraConfiguration extends CameraConfiguration {}
