/*
 * Base activity for an MRZ scanner screen that is launched through MrzScannerContract. The
 * contract packs a MrzScannerScreenConfiguration into a nested Bundle, and it builds a
 * subclass-defined result from the returned code and extras. On creation the activity unpacks that
 * configuration, lays the window out edge-to-edge and passes the configuration to the subclass's
 * createView composable. Each of the four finishing methods sets a result before calling finish():
 * RESULT_OK with the scan result, RESULT_CANCELED with or without a timeout flag, or 501.
 * parseResult reads back these codes and extras.
 */
package io.gallero.sdk.ui_v2.mrz.screen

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
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult

abstract class BaseMrzScannerActivity : BaseActivity() {

    interface AutoCancelable {
        val isAutoCancelledByTimeout: Boolean
    }


    interface MrzScannerResultHandler : ScanResultCallback<MrzScannerUiResult>, AutoCancelable

    abstract class MrzScannerContract<R : MrzScannerResultHandler>(
        private val activityClass: Class<*>
    ) : ActivityResultContract<MrzScannerScreenConfiguration, R>() {

        override fun createIntent(context: Context, input: MrzScannerScreenConfiguration): Intent =
            buildIntent(context, activityClass, input)

        /**
         * The !! throws if a RESULT_OK intent lacks "rtuResult". Any other code, or a null intent,
         * gives a null result.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): R {
            val rtuResult = when {
                resultCode == Activity.RESULT_OK && intent != null ->
                    intent.getParcelableExtra<MrzScannerUiResult>("rtuResult")!!

                else -> null
            }
            // 501 comes from onCancelScanningLicenseInvalid. Nothing in this class sets 502.
            val isLicenseInvalid = resultCode == 501
            val isOtherError = resultCode == 502
            val cancelledByTimeout =
                intent?.getBooleanExtra("CANCELLATION_REASON_TIMEOUT", false) == true
            // isCancelled is true only when the timeout flag is also present. onCancelScanning
            // returns RESULT_CANCELED with no intent, which gives false, while onSnappingTimeout
            // gives true.
            val isCancelled = resultCode == Activity.RESULT_CANCELED && cancelledByTimeout

            return createResult(
                resultCode,
                rtuResult,
                isLicenseInvalid,
                isOtherError,
                isCancelled
            )
        }

        protected abstract fun createResult(
            resultCode: Int,
            rtuResult: MrzScannerUiResult?,
            isLicenseInvalid: Boolean,
            isOtherError: Boolean,
            isCancelled: Boolean,
        ): R
    }

    override fun create(savedInstanceState: Bundle?) {
        // The configuration is read before super.onCreate. If the extra is missing it is null, and
        // the default configuration is used at setContent.
        val bundle = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        val configuration = bundle?.getParcelable<MrzScannerScreenConfiguration>(
            "CUSTOM_CONFIGURATION"
        )

        super.onCreate(savedInstanceState)
        // The display-cutout mode only exists from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        enableEdgeToEdge()
        setContent {
            // Every composable inside createView can read this top bar configuration through the
            // composition local.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(true, true),
            ) {
                createView(configuration ?: MrzScannerScreenConfiguration())
            }
        }
    }

    /**
     * This override does not call super itself, hence the suppression. super.onCreate is called
     * inside create instead.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /**
     * @hide
     */
    abstract val createView: @Composable (MrzScannerScreenConfiguration) -> Unit

    /**
     * Called when the scanning process is completed.
     * @hide
     */
    internal fun finishWithResult(mrzDocument: MrzScannerUiResult) {
        // The result must be set before finish() so that the caller receives it.
        applyResult(mrzDocument)
        finish()
    }

    /**
     * @hide
     */
    fun onCancelScanning() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * @hide
     */
    fun onCancelScanningLicenseInvalid() {
        setResult(501)
        finish()
    }

    /**
     * @hide
     */
    fun onSnappingTimeout() {
        setResult(RESULT_CANCELED, Intent().apply {
            putExtra("CANCELLATION_REASON_TIMEOUT", true)
        })
        finish()
    }

    private fun applyResult(mrzDocument: MrzScannerUiResult) {
        setResult(Activity.RESULT_OK, buildResultIntent(mrzDocument))
    }

    private fun buildResultIntent(mrzDocumentResult: MrzScannerUiResult): Intent {
        val intent = Intent()
        // This key must match the one parseResult reads.
        intent.putExtra("rtuResult", mrzDocumentResult)

        return intent
    }

    internal companion object {
        @JvmStatic
        fun <A> buildIntent(
            context: Context,
            activityClass: Class<A>,
            scannerConfiguration: MrzScannerScreenConfiguration,
        ): Intent {
            // The configuration goes into a Bundle that is itself stored under the same
            // "CUSTOM_CONFIGURATION" key. create unwraps both levels with that key.
            val intent = Intent(context, activityClass)
            val bundle = Bundle().apply {
                putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration)
            }
            intent.putExtra("CUSTOM_CONFIGURATION", bundle)

            return intent
        }
    }
}
