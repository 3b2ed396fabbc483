/*
 * Launches a credit-card scanning screen and reports its outcome to the caller through Android
 * result codes. ScannerResultContract puts a CreditCardScannerScreenConfiguration into a nested
 * "CUSTOM_CONFIGURATION" bundle through the companion createIntent. create unpacks that bundle and
 * hands the configuration to the subclass's createView composable. The finish methods encode the
 * outcome as RESULT_OK with the result under "rtuResult", as plain RESULT_CANCELED, as
 * RESULT_CANCELED with a timeout flag, or as code 501. parseResult decodes these back into flags
 * for handleParsedResult, so the keys and codes on both sides must stay in step.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.ScanResultCallback
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult

abstract class BaseCreditCardScannerActivity : BaseActivity() {

    /**
     * This is the callback type a contract returns; it carries both the scan result and the
     * timeout flag.
     */
    interface ScannerActivityCallbacks : ScanResultCallback<CreditCardScannerUiResult>, TimeoutCancelable

    /**
     * activityClass is the concrete scanner activity that the contract starts, and each subclass
     * chooses the callback type R.
     */
    abstract class ScannerResultContract<R : ScannerActivityCallbacks>(
        private val activityClass: Class<*>
    ) : ActivityResultContract<CreditCardScannerScreenConfiguration, R>() {

        override fun createIntent(
            context: Context,
            input: CreditCardScannerScreenConfiguration,
        ): Intent {
            return BaseCreditCardScannerActivity.createIntent(context, activityClass, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // The parcelable is read only when the code is RESULT_OK and an intent is present;
            // every other outcome yields a null result.
            val scanResult = if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getParcelableExtra<CreditCardScannerUiResult>("rtuResult")!!
            } else {
                null
            }

            // Each flag comes from the result code and extras. For example, code 501 gives
            // isLicenseInvalid true with a null result, and RESULT_CANCELED with
            // "CANCELLATION_REASON_TIMEOUT" set to true gives isTimeout true.
            return handleParsedResult(
                resultCode,
                scanResult,
                resultCode == 501,
                resultCode == 502,
                (resultCode == Activity.RESULT_CANCELED && intent?.getBooleanExtra(
                    "CANCELLATION_REASON_TIMEOUT",
                    false
                ) == true)
            )
        }

        protected abstract fun handleParsedResult(
            resultCode: Int,
            result: CreditCardScannerUiResult?,
            isLicenseInvalid: Boolean,
            isResult502: Boolean,
            isTimeout: Boolean
        ): R
    }

    interface TimeoutCancelable {
        val isAutoCancelledByTimeout: Boolean
    }

    /**
     * The key "rtuResult" must match the key that parseResult reads.
     */
    private fun createResultIntent(result: CreditCardScannerUiResult): Intent {
        return Intent().apply {
            putExtra("rtuResult", result)
        }
    }

    private fun setScanResult(result: CreditCardScannerUiResult) {
        setResult(RESULT_OK, createResultIntent(result))
    }

    fun finishWithResult(document: CreditCardScannerUiResult) {
        setScanResult(document)
        finish()
    }

    /**
     * The configuration is read from the launching intent, and a default
     * CreditCardScannerScreenConfiguration is used when it is absent.
     */
    override fun create(savedInstanceState: Bundle?) {
        val configBundle = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        val configuration: CreditCardScannerScreenConfiguration? =
            configBundle?.getParcelable<CreditCardScannerScreenConfiguration>("CUSTOM_CONFIGURATION")

        super.onCreate(savedInstanceState)
        // On API 28 and above the window draws into the display cutout on short edges, and
        // enableEdgeToEdge lets the content extend under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        enableEdgeToEdge()

        setContent {
            // Everything inside createView sees a top bar configuration with both flags set to
            // true.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(
                    true,
                    true
                )
            ) {
                createView(
                    configuration ?: CreditCardScannerScreenConfiguration()
                )
            }
        }
    }

    /**
     * Each subclass supplies this composable to draw the scanner UI for the resolved
     * configuration.
     */
    abstract val createView: @Composable (
        configuration: CreditCardScannerScreenConfiguration,
    ) -> Unit

    /**
     * super.onCreate is called from create rather than here, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /**
     * A timeout is a cancellation marked only by this extra, which parseResult turns into
     * isTimeout.
     */
    fun onSnappingTimeout() {
        setResult(Activity.RESULT_CANCELED, Intent().apply {
            putExtra("CANCELLATION_REASON_TIMEOUT", true)
        })
        finish()
    }

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelScanningLicenseInvalid() {
        // parseResult maps code 501 to isLicenseInvalid.
        setResult(501)
        finish()
    }

    companion object {

        @JvmStatic
        fun <A> createIntent(
            context: Context,
            activityClass: Class<A>,
            scannerConfiguration: CreditCardScannerScreenConfiguration,
        ): Intent {
            return Intent(context, activityClass).apply {
                // The configuration is wrapped in a Bundle under the same key at both levels,
                // because create reads that key twice: once for the bundle and once for the
                // parcelable.
                putExtra("CUSTOM_CONFIGURATION", Bundle().also { configBundle ->
                    configBundle.putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration)
                })
            }
        }
    }
}
