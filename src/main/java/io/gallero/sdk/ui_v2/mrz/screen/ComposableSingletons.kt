/*
 * Holds a replaceable composable that renders mrzScannerViewInternal with a default
 * MrzScannerScreenConfiguration and a StubMrzViewModel built on a StubMrzScanner and a new
 * SapManager.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import androidx.compose.runtime.Composable

import io.gallero.sap.SapManager
import io.gallero.sdk.mrz.StubMrzScanner
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

internal object ComposableSingletons {
    internal object MrzScannerViewInternalKt {
        internal var previewContent: @Composable () -> Unit = {
            val configuration = MrzScannerScreenConfiguration()
            val mrzScanner = StubMrzScanner(SapManager())
            mrzScannerViewInternal(mrzViewModel = StubMrzViewModel(configuration, mrzScanner))
        }
    }
}
