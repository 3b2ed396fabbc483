/*
 * Document scanner finder controller type that adds nothing to IFinderViewController.
 */
package io.gallero.sdk.document.ui;

import io.gallero.sdk.ui.IFinderViewController;

public interface IDocumentFinderViewController extends IFinderViewController {

}
