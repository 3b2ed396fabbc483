/*
 * Hosts the composable barcode scanner screen and turns its callbacks into activity outcomes. A
 * scanned barcode goes to finishWithResult, and each close reason is routed to a cancel handler of
 * the base activity. onCreate builds the results repository for BarcodeScannerUiResultInternal,
 * while the ResultContract builds its own from an application context when parsing. Force-close
 * and submit requests reach the view only through the callback it registers, which the activity
 * holds weakly.
 */
package io.gallero.sdk.ui_v2.barcode

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

import appcontext.ContextProvider

import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.CloseReasonDismissed
import io.gallero.sdk.ui_v2.common.activity.CloseReasonFailure
import io.gallero.sdk.ui_v2.common.activity.ForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.SnappingTimeout
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition

import results.ResultsRepository

import terminate.DefaultTerminateCondition

import java.lang.ref.WeakReference

class BarcodeScannerActivity: BaseBarcodeScannerActivity() {

    /**
     * The companion doubles as the ResultExtractor, so callers can pass the class itself to
     * extract a Result; it parses with a fresh ResultContract each time.
     */
    companion object : BaseActivity.ResultExtractor<Result> {

        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: BarcodeScannerScreenConfiguration): Intent {
            return newIntentInternal(context, BarcodeScannerActivity::class.java, scannerConfiguration)
        }

        /**
         * finish defaults to false; the request goes through BaseActivity.send addressed to this
         * activity class.
         */
        @JvmStatic
        fun forceClose(context: Context, finish: Boolean = false) {
            BaseActivity.send(context, BarcodeScannerActivity::class.java, finish)
        }

        @JvmStatic
        override fun extractResult(resultCode: Int, intent: Intent?): Result {
            return ResultContract().parseResult(resultCode, intent)
        }
    }

    /**
     * The semantics block exposes Compose test tags as resource ids, which needs the experimental
     * opt-in.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    override val createView: @Composable (BarcodeScannerScreenConfiguration) -> Unit = { configuration ->
        BarcodeScannerView(
            modifier = Modifier.fillMaxSize().semantics {
                testTagsAsResourceId = true
            },
            configuration = configuration,
            onBarcodeScanned = {
                finishWithResult(barcodeScanningResult = it)
            },
            onBarcodeScannerClosed = { closeReason ->
                when {
                    // Reasons are checked in order; SnappingTimeout and LicenseInvalid get their
                    // own handlers, while a user cancel, any CloseReasonFailure and a dismissal
                    // all end as a plain cancel, and an unmatched reason does nothing.
                    closeReason == SnappingTimeout -> onSnappingTimeout()
                    closeReason == CancelScanning -> onCancelScanning()
                    closeReason == LicenseInvalid -> onCancelScanningLicenseInvalid()
                    closeReason is CloseReasonFailure -> onCancelScanning()
                    closeReason == CloseReasonDismissed -> onCancelScanning()
                }
            },
            onCloseInterfaceRegistered = {
                forceCloseCallback = WeakReference(it)
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository is only assigned here, after super.onCreate returns; before that the
        // property below is null.
        val sdkModule = AndroidSdkModule(applicationContext)
        resultsRepository = sdkModule.createResultsRepository(BarcodeScannerUiResultInternal::class.java)
    }

    override var resultsRepository: ResultsRepository<BarcodeScannerUiResultInternal>? = null

    override val terminateCondition: TerminateCondition = DefaultTerminateCondition()

    /**
     * Held weakly and starting empty, so the activity does not keep the view's close interface
     * alive; the view replaces it through onCloseInterfaceRegistered.
     */
    var forceCloseCallback: WeakReference<ForceCloseCallback> = WeakReference(null)

    /**
     * Does nothing if no callback was registered or it has been collected.
     */
    override fun submitCurrentResult() {
        forceCloseCallback.get()?.submitCurrentResult()
    }

    override fun forceClose() {
        forceCloseCallback.get()?.forceClose()
    }

    /**
     * Custom result of [BarcodeScannerActivity] for results of barcode scanning.
     */
    data class Result(
        override val resultCode: Int,
        override val result: BarcodeScannerUiResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        override val isAutoCancelledByTimeout: Boolean,
    ) : BaseBarcodeScannerActivity.InternalResult

    /**
     * Contract to facilitate the start of barcode scanning, ultimately providing a result.
     */
    class ResultContract :
        BaseBarcodeScannerActivity.InternalResultContract<Result>(BarcodeScannerActivity::class.java) {

        /**
         * A getter, so each access creates a new repository; the contract's own appContext is
         * preferred, falling back to ContextProvider, and with neither it yields null.
         */
        override val resultsRepository: ResultsRepository<BarcodeScannerUiResultInternal>? get() {
            val appContext = appContext ?: ContextProvider.getContext()
            return appContext?.let {
                AndroidSdkModule(it).createResultsRepository(
                    BarcodeScannerUiResultInternal::class.java
                )
            }
        }

        /**
         * Only repackages the parsed fields, in the same order, into this activity's Result type.
         */
        override fun instantiateResult(
            resultCode: Int,
            result: BarcodeScannerUiResult?,
            isLicenseInvalid: Boolean,
            sdkIsNotInitialized: Boolean,
            isAutoCancelledByTimeout: Boolean,
        ) = Result(
            resultCode, result, isLicenseInvalid, sdkIsNotInitialized, isAutoCancelledByTimeout,
        )
    }
}
