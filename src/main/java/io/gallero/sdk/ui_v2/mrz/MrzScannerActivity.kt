/*
 * Compose-based MRZ scanner activity. It hands the base activity a terminate condition and a view
 * factory that renders MrzScannerView. That factory routes a scanned result to finishWithResult
 * and each close reason to a cancel or timeout handler. The nested ResultParser contract turns a
 * result code and intent data into a typed Result. The companion exposes that parsing for
 * onActivityResult callers, along with a deprecated intent builder for the older start path.
 */
package io.gallero.sdk.ui_v2.mrz

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.CloseReasonDismissed
import io.gallero.sdk.ui_v2.common.activity.CloseReasonFailure
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.SnappingTimeout
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzScannerActivity
import terminate.DefaultTerminateCondition

/**
 * Activity for the new (Compose based) MRZ Scanner UI
 */
class MrzScannerActivity : BaseMrzScannerActivity() {

    override val terminateCondition: TerminateCondition = DefaultTerminateCondition()

    /**
     * Invoked with the screen configuration, and the view fills the whole screen.
     */
    override val createView:
            @Composable (MrzScannerScreenConfiguration) -> Unit = { configuration ->
            MrzScannerView(
                modifier = Modifier.fillMaxSize(),
                configuration = configuration,
                onMrzScanned = { finishWithResult(it) },
                onMrzScannerClosed = { closeReason ->
                    when (closeReason) {
                        // Only the timeout and the invalid license have their own handlers.
                        // Dismissal, explicit cancel and any failure all end as a plain cancel.
                        SnappingTimeout -> onSnappingTimeout()
                        CloseReasonDismissed -> onCancelScanning()
                        CancelScanning -> onCancelScanning()
                        LicenseInvalid -> onCancelScanningLicenseInvalid()
                        is CloseReasonFailure -> onCancelScanning()
                    }
                }
            )
        }

    /**
     * Left empty, so a force-close request has no effect on this activity.
     */
    override fun forceClose() {
        // no-op
    }

    /**
     * Contract for starting the activity and parsing the output
     */
    class ResultParser : BaseMrzScannerActivity.MrzScannerContract<Result>(MrzScannerActivity::class.java) {

        /**
         * The flags are passed through unchanged, in the same order as the Result constructor
         * takes them.
         */
        override fun createResult(
            resultCode: Int,
            result: MrzScannerUiResult?,
            licenseInvalid: Boolean,
            sdkNotInitialized: Boolean,
            autoCancelledByTimeout: Boolean
        ): Result {
            return Result(resultCode, result, licenseInvalid, sdkNotInitialized, autoCancelledByTimeout)
        }
    }

    /**
     * result is nullable, so callers need resultCode and the flags to tell what happened when it
     * is absent.
     */
    data class Result(
        override val resultCode: Int,
        override val result: MrzScannerUiResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        override val isAutoCancelledByTimeout: Boolean
    ) : BaseMrzScannerActivity.MrzScannerResultHandler

    /**
     * Putting ResultExtractor on the companion lets callers parse results as
     * MrzScannerActivity.extractResult without an instance.
     */
    companion object : BaseActivity.ResultExtractor<Result> {

        /**
         * Function to extract the (typed) results from the [Intent]
         * you get in [android.app.Activity.onActivityResult]
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result {
            // A fresh ResultParser is built on each call and is used here only for its parsing.
            return ResultParser().parseResult(resultCode, data)
        }

        /**
         * Creates a new intent to start [MrzScannerActivity]
         * @param context Context which is used to create the intent
         * @param scannerConfiguration Configuration for the detection ui screen.
         */
        @Deprecated(message = "Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun createIntent(
            context: Context,
            scannerConfiguration: MrzScannerScreenConfiguration
        ): Intent {
            // Passes this activity's class to the shared builder, so the intent opens
            // MrzScannerActivity with the given configuration.
            return BaseMrzScannerActivity.buildIntent(context, MrzScannerActivity::class.java, scannerConfiguration)

        }
    }
}
