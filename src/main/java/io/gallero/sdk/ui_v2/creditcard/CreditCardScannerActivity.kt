/*
 * Binds the credit card scanner screen to its activity. createView renders CreditCardScannerView
 * and either finishes with the scanned card or maps each close reason to one of the base
 * activity's cancel callbacks. ResultParser turns the parsed result fields into a Result, and the
 * companion exposes this as extractResult through the base result-extractor interface. The
 * deprecated createIntent2 asks the base class for a launch intent aimed at this activity type.
 */
package io.gallero.sdk.ui_v2.creditcard

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.CloseReasonDismissed
import io.gallero.sdk.ui_v2.common.activity.CloseReasonFailure
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.SnappingTimeout
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardScannerActivity
import terminate.DefaultTerminateCondition

/**
 * Credit card scanner activity V2.
 */
class CreditCardScannerActivity : BaseCreditCardScannerActivity() {

    /**
     * Does nothing, so calling it leaves this activity as it is.
     */
    override fun forceClose() {
        // nothing to do here.
    }

    override val createView: @Composable (CreditCardScannerScreenConfiguration) -> Unit =
        { configuration ->
            CreditCardScannerView(
                modifier = Modifier.fillMaxWidth(),
                configuration = configuration,
                onCreditCardScanned = ::finishWithResult,
                onCreditCardScannerClosed = { closeResult ->
                    val callback: () -> Unit = when (closeResult) {
                        // The when has no else branch, so every close reason type must be listed
                        // here for this to compile. The callback is chosen first and then invoked
                        // exactly once.
                        LicenseInvalid -> this::onCancelScanningLicenseInvalid
                        SnappingTimeout -> this::onSnappingTimeout
                        CancelScanning,
                        is CloseReasonFailure,
                        CloseReasonDismissed -> ::onCancelScanning
                    }
                    callback()
                }
            )
        }

    override val terminateCondition: TerminateCondition = DefaultTerminateCondition()

    /**
     * The constructor is internal, so code outside the module gets instances from ResultParser or
     * extractResult instead of building them.
     */
    data class Result internal constructor(
        override val resultCode: Int,
        override val result: CreditCardScannerUiResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        override val isAutoCancelledByTimeout: Boolean
    ) : BaseCreditCardScannerActivity.ScannerActivityCallbacks

    class ResultParser : BaseCreditCardScannerActivity.ScannerResultContract<Result>(
        activityClass = CreditCardScannerActivity::class.java
    ) {
        /**
         * Maps the parsed values one-to-one onto Result. Named arguments keep the differently
         * named pairs matched, for example autoCancelledByTimeout to isAutoCancelledByTimeout.
         */
        override fun handleParsedResult(
            resultCode: Int,
            result: CreditCardScannerUiResult?,
            licenseInvalid: Boolean,
            sdkIsNotInitialized: Boolean,
            autoCancelledByTimeout: Boolean
        ): Result {
            return Result(
                resultCode = resultCode,
                result = result,
                isLicenseInvalid = licenseInvalid,
                isAutoCancelledByTimeout = autoCancelledByTimeout,
                sdkIsNotInitialized = sdkIsNotInitialized
            )
        }
    }

    companion object : BaseActivity.ResultExtractor<Result> {
        @JvmStatic
        override fun extractResult(resultCode: Int, intent: Intent?): Result {
            // Creates a new ResultParser on each call and passes it the raw result code and the
            // intent, which may be null.
            return ResultParser().parseResult(resultCode, intent)
        }

        /**
         * Creates an intent to start the [CreditCardScannerActivity]
         *
         * @param context is the context we'll start activity from
         * @param scannerConfiguration is the scanner screen configuration
         */
        @JvmStatic
        @Suppress("DeprecatedCallableAddReplaceWith")
        @Deprecated(
            message = "Migrate to new AndroidX Result API. Please see ResultContract."
        )
        /**
         * Deprecated in favour of the ResultParser contract. Passing this class makes the base
         * helper's intent target CreditCardScannerActivity.
         */
        fun createIntent2(
            context: Context,
            scannerConfiguration: CreditCardScannerScreenConfiguration
        ) = BaseCreditCardScannerActivity.createIntent(
            context = context,
            activityClass = CreditCardScannerActivity::class.java,
            scannerConfiguration = scannerConfiguration
        )
    }
}
