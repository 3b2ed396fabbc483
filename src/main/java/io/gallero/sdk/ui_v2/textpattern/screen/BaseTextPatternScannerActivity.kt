/*
 * Base activity for the text pattern scanner screen: it reads a screen configuration from its
 * launching intent, shows the Compose view a subclass supplies, and finishes with a result.
 * newIntent (used by ResultContract.createIntent) nests the configuration in a Bundle stored under
 * "CUSTOM_CONFIGURATION", and create unpacks it from the same two keys. The activity ends with
 * RESULT_OK and an "rtuResult" parcel, RESULT_CANCELED (optionally flagged as a timeout), or code
 * 501. ResultContract.parseResult turns these codes and extras into flags for a subclass's
 * handleResult.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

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
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult

abstract class BaseTextPatternScannerActivity : BaseActivity() {

    abstract val createView: @Composable (TextPatternScannerScreenConfiguration) -> Unit

    /**
     * super.onCreate is not called here but from create, which is why the missing-super-call lint
     * warning is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    override fun create(savedInstanceState: Bundle?) {
        // The configuration is read before super.onCreate. It is null when the extra or the inner
        // parcel is missing, and the view then falls back to a default
        // TextPatternScannerScreenConfiguration.
        val scannerConfiguration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<TextPatternScannerScreenConfiguration>("CUSTOM_CONFIGURATION")
        super.onCreate(savedInstanceState)

        // The display cutout mode field exists only from API 28 (P), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        enableEdgeToEdge()

        setContent {
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(true, true)
            ) {
                createView(
                    scannerConfiguration ?: TextPatternScannerScreenConfiguration()
                )
            }
        }
    }

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Sets RESULT_OK with the result parcel before finish(), since the result must be set before
     * the activity finishes to reach the caller.
     */
    internal fun finishWithResult(document: TextPatternScannerUiResult) {
        applyResult(document)
        finish()
    }

    fun onCancelScanningLicenseInvalid() {
        // Code 501 is what parseResult treats as a licence error.
        setResult(501)
        finish()
    }

    companion object {
        @JvmStatic
        fun <A> newIntent(
            context: Context,
            activityClass: Class<A>,
            scannerConfiguration: TextPatternScannerScreenConfiguration
        ): Intent {
            val intent = Intent(context, activityClass)
            val bundle = Bundle()
            // Both the bundle key and the intent key are "CUSTOM_CONFIGURATION"; create reads them
            // in this same nesting.
            bundle.putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration)
            intent.putExtra("CUSTOM_CONFIGURATION", bundle)
            return intent
        }
    }

    private fun applyResult(scanResult: TextPatternScannerUiResult) {
        setResult(Activity.RESULT_OK, buildResultIntent(scanResult))
    }

    private fun buildResultIntent(scanResult: TextPatternScannerUiResult): Intent {
        return Intent().apply {
            // "rtuResult" is the key parseResult reads on RESULT_OK.
            putExtra("rtuResult", scanResult)
        }
    }

    /**
     * The timeout extra lets parseResult tell a timeout apart from a plain user cancel, which sets
     * RESULT_CANCELED with no intent.
     */
    fun onSnappingTimeout() {
        val resultIntent = Intent().apply {
            putExtra("CANCELLATION_REASON_TIMEOUT", true)
        }
        setResult(Activity.RESULT_CANCELED, resultIntent)
        finish()
    }

    /**
     * A listener combines the scan callback with the timeout flag, so one object reports both.
     */
    interface ResultListener : ScanResultCallback<TextPatternScannerUiResult>, AutoCancelAware

    interface AutoCancelAware {
        val isAutoCancelledByTimeout: Boolean
    }

    /**
     * Subclasses choose which activity class to launch and how the parsed flags become their
     * listener type R.
     */
    abstract class ResultContract<R : ResultListener>(private val activityClass: Class<*>) :
        ActivityResultContract<TextPatternScannerScreenConfiguration, R>() {
        override fun createIntent(
            context: Context,
            input: TextPatternScannerScreenConfiguration
        ): Intent = newIntent(context, activityClass, input)

        override fun parseResult(
            resultCode: Int,
            intent: Intent?
        ): R {
            val scanResult =
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // The !! throws if a RESULT_OK intent lacks "rtuResult"; finishWithResult
                    // always puts it there.
                    intent.getParcelableExtra<TextPatternScannerUiResult>("rtuResult")!!
                } else {
                    null // failure case
                }

            val isLicenceError = resultCode == 501
            val isSdkError502 = resultCode == 502
            val autoCancelled = intent?.getBooleanExtra(
                "CANCELLATION_REASON_TIMEOUT",
                false
            ) ?: false
            // The timeout flag counts only together with RESULT_CANCELED. For example,
            // RESULT_CANCELED with the extra true gives true, while RESULT_OK with the extra set
            // gives false.
            val autoCancelledByTimeout = (resultCode == Activity.RESULT_CANCELED) && autoCancelled
            return handleResult(
                resultCode,
                scanResult,
                isLicenceError,
                isSdkError502,
                autoCancelledByTimeout
            )
        }

        /**
         * Gets the raw code along with the derived flags; scanResult is non-null only for
         * RESULT_OK with an intent.
         */
        protected abstract fun handleResult(
            resultCode: Int,
            scanResult: TextPatternScannerUiResult?,
            isLicenceError: Boolean,
            isSdkError502: Boolean,
            autoCancelledByTimeout: Boolean
        ): R
    }
}
