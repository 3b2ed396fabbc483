/*
 * Marker type that adds no members beyond the inherited FinderViewController methods.
 */
package io.gallero.sdk.barcode.ui;

import io.gallero.sdk.ui.FinderViewController;

public interface IBarcodeScannerFinderViewController extends FinderViewController {}
