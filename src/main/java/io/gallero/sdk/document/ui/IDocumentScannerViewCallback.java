/*
 * Document scanner callback type that adds no methods to IScannerViewCallback.
 */
package io.gallero.sdk.document.ui;

import io.gallero.sdk.ui.IScannerViewCallback;

public interface IDocumentScannerViewCallback extends IScannerViewCallback {
}
