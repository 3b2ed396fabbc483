/*
 * Document scanner camera configuration type that declares nothing beyond
 * IScannerViewCameraConfiguration.
 */
package io.gallero.sdk.document.ui;

import io.gallero.sdk.ui.IScannerViewCameraConfiguration;

public interface IDocumentScannerViewCameraConfiguration extends IScannerViewCameraConfiguration {

}
