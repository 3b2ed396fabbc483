/*
 * Carries a BarcodeItem as an ActionBarAction, outside the BarcodeAction hierarchy.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction

class BarcodeArClicked(val barcodeItem: BarcodeItem) : ActionBarAction
