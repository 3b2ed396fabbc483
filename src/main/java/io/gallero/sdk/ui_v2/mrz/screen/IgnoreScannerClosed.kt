/*
 * A close callback that accepts any ScannerCloseResult and does nothing.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult

@get:JvmName("ignoreScannerClosed")
val ignoreScannerClosed = { _: ScannerCloseResult -> Unit }
