/*
 * Hosts a Compose document scanning screen and turns how it ends into an Activity result. A
 * ScannerResultContract builds the launch intent, with the DocumentScanningFlow nested in a
 * bundle. create reads that flow back and passes it to the subclass's createView, inside
 * composition locals for the top bar, the native configuration and key handling. The screen ends
 * through one of the finishing methods, and each sets a result code and extras. parseResult
 * decodes those into flags for the subclass's createResult.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.ScanResultCallback
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.KeyCodeLocalRegister
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalKeyCodeProvider

abstract class BaseDocumentScannerActivity : BaseActivity() {

    private fun createResultIntent(rtuResult: String) : Intent = Intent().apply {
        putExtra("rtuResult", rtuResult)
    }

    /**
     * Composables get this register through LocalKeyCodeProvider, and onKeyDown asks it first, so
     * handlers they register can consume hardware key events.
     */
    private val keyCodeLocalRegister = KeyCodeLocalRegister()

    abstract val createView : @Composable (DocumentScanningFlow) -> Unit

    private fun setResultWithUuid(documentUuid : String) = setResult(Activity.RESULT_OK, createResultIntent(documentUuid))

    override fun create(bundle: Bundle?) {
        val scannerCustomConfiguration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<DocumentScanningFlow>("CUSTOM_CONFIGURATION")

        // The superclass onCreate is called here because this class's own onCreate override only
        // delegates to performOnCreate.
        super.onCreate(bundle)
        // The display cutout mode field exists only from API 28 (P), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        enableEdgeToEdge()

        setContent {
            CompositionLocalProvider(
                // keep top bar enabled by default
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(
                    statusBarSpacerEnabled = true,
                    navigationBarPaddingEnabled = true
                ),
                LocalDocumentNativeConfiguration provides DocumentNativeConfiguration(),
                LocalKeyCodeProvider provides keyCodeLocalRegister,
            ) {
                createView(scannerCustomConfiguration ?: DocumentScanningFlow())
            }
        }
    }

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelScanningLicenseInvalid() {
        // 501 signals an invalid license
        setResult(501)
        finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // No super call happens here; create makes it instead, which is why the lint check is
        // suppressed.
        performOnCreate(savedInstanceState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A true result means the register consumed the event, so the default handling is skipped.
        if (event != null && keyCodeLocalRegister.onKeyCode(event)) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sets RESULT_OK with the uuid under "rtuResult", the extra that parseResult reads back, then
     * closes the screen.
     */
    fun returnDocumentUuid(documentUuid: String) = setResultWithUuid(documentUuid).also { finish() }

    fun onSnappingTimeout() {
        setResult(
            Activity.RESULT_CANCELED,
            Intent().apply {
                // parseResult reads this flag only when the result code is RESULT_CANCELED.
                putExtra("CANCELLATION_REASON_TIMEOUT", true)
            }
        )
        finish()
    }

    interface TimeoutCancellable {
        val isAutoCancelledByTimeout: Boolean
    }

    interface ScannerResultListener : ScanResultCallback<Document>, TimeoutCancellable

    /**
     * activityClass is the concrete scanner activity that createIntent launches.
     */
    abstract class ScannerResultContract<ScannerResultListenerT : ScannerResultListener>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<DocumentScanningFlow, ScannerResultListenerT>() {
        // storing application context instead of activity context
        protected var appContext: Context? = null

        override fun createIntent(context: Context, input: DocumentScanningFlow): Intent {
            // Only the application context is kept, and appContext stays null until createIntent
            // has run.
            appContext = context.applicationContext
            return BaseDocumentScannerActivity.createIntent(context, activityClass, input)
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): ScannerResultListenerT {
            // Only RESULT_OK with a non-null intent yields a uuid; every other case gives null.
            val rtuResult = when (resultCode) {
                Activity.RESULT_OK -> if (intent != null) {
                    intent.getStringExtra("rtuResult")!!
                } else null

                else -> null
            }
            // For example, result 501 gives isLicenseInvalid true, a null rtuResult and no
            // timeout.
            val isLicenseInvalid = resultCode == 501
            val isResultCode502 = resultCode == 502
            // A cancel from onSnappingTimeout gives true; a cancel from onCancelScanning gives
            // false, because it sends no intent and the fallback is false.
            val isCancelledByTimeout = resultCode == Activity.RESULT_CANCELED
                    && intent?.getBooleanExtra("CANCELLATION_REASON_TIMEOUT", false) ?: false
            return createResult(
                resultCode,
                rtuResult,
                isLicenseInvalid,
                isResultCode502,
                isCancelledByTimeout,
            )
        }

        protected abstract fun createResult(
            resultCode: Int,
            rtuResult: String?,
            isLicenseInvalid: Boolean,
            isResultCode502: Boolean,
            isCancelledByTimeout: Boolean,
        ): ScannerResultListenerT
    }

    companion object {
        @JvmStatic
        fun <A> createIntent(context: Context, cls: Class<A>, scannerConfiguration: DocumentScanningFlow) =
            Intent(context, cls).apply {
                // The outer extra and the inner parcelable share one key, and create reads them
                // back in that nested form.
                putExtra("CUSTOM_CONFIGURATION", Bundle().apply {
                    putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration)
                })
            }
    }
}
