/*
 * Runs the text pattern scanner screen as an activity. The composable view, built from the screen
 * configuration, reports either a scanned result, which goes to finishWithResult, or a close
 * reason, which goes to one of the base class's cancel handlers. The outcome is read back either
 * through ResultParser or through the companion's extractResult, and both produce a Result.
 * Callers not yet on the AndroidX Result API can still build the launch intent with the
 * companion's deprecated newIntent.
 */
package io.gallero.sdk.ui_v2.textpattern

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
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternScannerActivity
import terminate.DefaultTerminateCondition

class TextPatternScannerActivity : BaseTextPatternScannerActivity() {

    override val createView: @Composable (TextPatternScannerScreenConfiguration) -> Unit =
        { configuration ->
            TextPatternScannerView(
                modifier = Modifier.fillMaxSize(),
                configuration = configuration,
                onTextPatternScanned = ::finishWithResult,
                onTextPatternScannerClosed = { closeReason ->
                    when (closeReason) {
                        // Only a timeout and an invalid license get their own handlers; a cancel,
                        // a failure or a dismissal all go to onCancelScanning, so the caller sees
                        // a failure the same way as a user cancel.
                        SnappingTimeout -> onSnappingTimeout()
                        CancelScanning -> onCancelScanning()
                        LicenseInvalid -> onCancelScanningLicenseInvalid()
                        is CloseReasonFailure -> onCancelScanning()
                        CloseReasonDismissed -> onCancelScanning()
                    }
                },
            )
        }

    override val terminateCondition: TerminateCondition = DefaultTerminateCondition()

    /**
     * handleResult copies its five arguments unchanged into a Result, so their order must match
     * the Result constructor's parameters.
     */
    class ResultParser :
        BaseTextPatternScannerActivity.ResultContract<Result>(TextPatternScannerActivity::class.java) {

        override fun handleResult(
            resultCode: Int,
            result: TextPatternScannerUiResult?,
            licenseInvalid: Boolean,
            sdkIsNotInitialized: Boolean,
            autoCancelledByTimeout: Boolean,
        ): Result = Result(resultCode, result, licenseInvalid, sdkIsNotInitialized, autoCancelledByTimeout)
    }

    /**
     * This screen takes no extra steps when a forced close is requested.
     */
    override fun forceClose() {
        // Intentionally left empty.
    }

    data class Result(
        override val resultCode: Int,
        override val result: TextPatternScannerUiResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        override val isAutoCancelledByTimeout: Boolean,
    ) : BaseTextPatternScannerActivity.ResultListener

    companion object : BaseActivity.ResultExtractor<Result> {

        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultParser().parseResult(resultCode, data)

        /**
         * Passes this class as the target activity, so the intent opens this scanner with the
         * given configuration.
         */
        @Deprecated(message = "Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: TextPatternScannerScreenConfiguration): Intent =
            BaseTextPatternScannerActivity.newIntent(
                context,
                TextPatternScannerActivity::class.java,
                scannerConfiguration,
            )
    }
}
