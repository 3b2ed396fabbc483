package io.gallero.sdk.ui_v2.document.screen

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
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingResult
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration

/**
 * Subclasses supply createView. This class resolves the configuration, sets up the window and
 * composition locals, and maps the finish methods onto result codes.
 */
public abstract class BaseCroppingActivity : BaseActivity() {

    public abstract val createView: @Composable (CroppingConfiguration) -> Unit

    /**
     * Base class to facilitate the code management necessary to use the [BaseCroppingActivity]
     * from within [Activity] Contract API contexts.
     *
     * This is the base class and you have to extend it in order to produce your own specific implementation
     * of a typed result.
     *
     * @param activityClass The concrete implementation of [BaseCroppingActivity] to be used as source of the recognition.
     */
    public abstract class CroppingContract<R : CroppingResultHandler>(
        private val activityClass: Class<*>
    ) : ActivityResultContract<CroppingConfiguration, R>() {

        /**
         * Launches through buildLaunchIntent, so the configuration lands where create expects it.
         */
        override fun createIntent(
            context: Context,
            input: CroppingConfiguration,
        ): Intent {
            return buildLaunchIntent(context, activityClass, input)
        }

        /**
         * Implement this function to transform the result of the [CroppingActivity] into
         * the appropriate typed result that matches your own [CroppingResultHandler] implementation
         *
         * @param resultCode The status of the recognition process as a [Int]
         * @param isTimeout If this recognition process ended due to timeout
         * @param isError If this recognition process ended due to unrecoverable internal error
         * @param isAutoCancelled If this recognition process ended by automatic user cancellation
         * @param result The actual [CroppingResult] result if operation ended successfully
         * @return The fully constructed client result wrapper [Result] of [R]
         */
        protected abstract fun buildResult(
            resultCode: Int,
            result: CroppingResult?,
            isTimeout: Boolean,
            isError: Boolean,
            isAutoCancelled: Boolean,
        ): R

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): R {
            // A RESULT_OK intent must carry "rtuResult", or the !! throws. For other codes the
            // result is optional: finishWithError attaches one with the uuids and message, while
            // cancel and finishWithTimeout attach no intent, so the result is null.
            val result =
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    intent.getParcelableExtra<CroppingResult>(
                        "rtuResult",
                    )!!
                } else {
                    intent?.getParcelableExtra<CroppingResult>(
                        "rtuResult",
                    )
                }
            // 501 is the code set by finishWithTimeout. 502 is treated as an unrecoverable error.
            val isTimeout = resultCode == 501
            val isError = resultCode == 502
            // With no intent the flag defaults to false. It is passed on only when the code is
            // RESULT_CANCELED, so the extra alone never marks a success or timeout as
            // auto-cancelled.
            val isAutoCancelled =
                if (intent != null) {
                    intent.getBooleanExtra("CANCELLATION_REASON_TIMEOUT", false)
                } else {
                    false
                }
            return buildResult(resultCode, result, isTimeout, isError, resultCode == Activity.RESULT_CANCELED && isAutoCancelled)
        }
    }

    /**
     * Wrapper interface for the result of the document [BaseCroppingActivity] that
     * concerns the result of the cropping process
     *
     * Implement this interface to propagate the callbacks to concrete implementers
     */
    public interface CroppingResultHandler :
        ScanResultCallback<CroppingResult>,
        AutoCancelable

    public interface AutoCancelable {
        /**
         * If this recognition process ended by automatic user cancellation
         *
         * @return True if auto cancelled by user, false otherwise
         */
        public val isAutoCancelledByTimeout: Boolean
    }

    /**
     * "rtuResult" is the key parseResult reads. An errorMessage of null means success.
     */
    private fun buildResultIntent(
        documentUuid: String?,
        pageUuid: String?,
        errorMessage: String? = null,
    ): Intent {
        val resultIntent = Intent()
        val croppingResult = CroppingResult(documentUuid.orEmpty(), pageUuid.orEmpty(), errorMessage)
        resultIntent.putExtra("rtuResult", croppingResult)
        return resultIntent
    }

    private fun setCanceledResult(
        documentUuid: String?,
        pageUuid: String?,
        errorMessage: String,
    ) {
        val resultIntent = buildResultIntent(documentUuid, pageUuid, errorMessage)
        // A canceled result still carries the uuids and the error, so a caller can tell a failed
        // crop from a plain cancel, whose result is null.
        setResult(Activity.RESULT_CANCELED, resultIntent)
    }

    private fun setSuccessResult(
        documentUuid: String?,
        pageUuid: String?,
    ) {
        val resultIntent = buildResultIntent(documentUuid, pageUuid)
        setResult(Activity.RESULT_OK, resultIntent)
    }

    /**
     * Finish the current [BaseCroppingActivity] with a error message due to a failure
     * from inside the activity screen
     *
     * When calling this method, the current activity will be finished, and a result will be sent backwards containing
     * the error message, the document uuid and page uuid.
     *
     * @param documentUuid The current active document uuid
     * @param pageUuid The page uuid whose cropping has failed
     * @param errorMessage The error message that will be sent along
     */
    public fun finishWithError(
        documentUuid: String,
        pageUuid: String,
        errorMessage: String,
    ) {
        setCanceledResult(documentUuid, pageUuid, errorMessage)
        finish()
    }

    /**
     * Finish the current [BaseCroppingActivity] with a success message due to a main process
     * success from inside the activity screen
     *
     * When calling this method, the current activity will be finished, and a result will be sent backwards containing
     * the document uuid and page uuid.
     *
     * @param documentUuid The current active document uuid
     * @param pageUuid The page uuid whose cropping was done correctly
     */
    public fun finishWithSuccess(
        documentUuid: String,
        pageUuid: String,
    ) {
        setSuccessResult(documentUuid, pageUuid)
        finish()
    }

    /**
     * Cancel the current activity due to user cancellation.
     * When calling this method, the current activity will be finished.
     */
    override fun cancel() {
        // Attaches no intent, so parseResult sees a null result and no auto-cancel flag.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Finish the current activity due to timeout
     */
    public fun finishWithTimeout() {
        // Read back as isTimeout by parseResult. No intent is attached, so the result is null.
        setResult(501)
        finish()
    }

    /**
     * super.onCreate is called from create instead of here, hence the suppression.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    override fun create(savedInstanceState: Bundle?) {
        // The configuration is nested twice under "CUSTOM_CONFIGURATION", a Bundle extra holding
        // the parcelable, matching buildLaunchIntent. If either level is missing it is null, and a
        // placeholder with "unidentified" uuid and title is used.
        val activityBundle = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        val configuration =
            activityBundle?.getParcelable<CroppingConfiguration>(
                "CUSTOM_CONFIGURATION",
            )

        super.onCreate(savedInstanceState)
        // layoutInDisplayCutoutMode exists only from API 28. Older devices skip it and still get
        // edge-to-edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        enableEdgeToEdge()

        setContent {
            // Every screen gets a visible edge-to-edge top bar and a fresh
            // DocumentNativeConfiguration, whatever the launch configuration holds.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides
                    GalleroTopBarConfiguration(
                        statusBarSpacerEnabled = true,
                        navigationBarPaddingEnabled = true,
                    ),
                LocalDocumentNativeConfiguration provides
                    DocumentNativeConfiguration(),
            ) {
                createView(
                    configuration ?: CroppingConfiguration(
                        documentUuid = "unidentified",
                        pageUuid = "unidentified",
                    ),
                )
            }
        }
    }

    public companion object {
        /**
         * Creates a fully constructed [Intent] for direct usage in calls to [Context.startActivity].
         * You should rather always consider using the [CroppingActivity.CroppingContract] instead.
         * If you still decide to use this one, you are still in charge to parse the result.
         *
         * @param activityClass The concrete implementation of [BaseCroppingActivity] to be used.
         * @return The fully constructed intent for usage with [Intent.resolveActivity] and client started activities
         */
        @JvmStatic
        public fun <A> buildLaunchIntent(
            context: Context,
            activityClass: Class<A>,
            configuration: CroppingConfiguration,
        ): Intent {
            // Wraps the configuration in a Bundle before adding it as an extra; create reads it
            // back through the same two-level "CUSTOM_CONFIGURATION" keys.
            val croppingIntent = Intent(context, activityClass)
            val bundle =
                Bundle().apply {
                    putParcelable("CUSTOM_CONFIGURATION", configuration)
                }
            croppingIntent.putExtra("CUSTOM_CONFIGURATION", bundle)
            return croppingIntent
        }
    }
}
