/*
 * Gives SDK screens shared exit paths, where each cancel variant sets a result code and finishes.
 * onCreate registers a local broadcast receiver whose action ends with the concrete subclass's
 * simple name, so the companion send can close one screen type from elsewhere in the process.
 * onDestroy unregisters that receiver. performOnCreate checks terminateCondition and either ends
 * the screen or calls create.
 */
package io.gallero.sdk.ui_v2.common.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.gallero.sdk.ui.camera.CameraUiSettings
import javax.inject.Inject

@StabilityInferred(parameters = 0)
abstract class BaseActivity : AppCompatActivity(), CancelCallback, InvalidLicenseCallback,
    NotInitializedCallback, ForceCloseCallback {

    @Inject
    lateinit var cameraUiSettings: CameraUiSettings

    override fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun cancelWithInvalidLicense() {
        // Custom result codes let the caller tell this exit apart from a plain RESULT_CANCELED.
        setResult(501)
        finish()
    }

    override fun cancelWithNotInitialized() {
        Log.e(
            "GalleroSDK",
            "RTU UI screen is terminated because Gallero SDK is not initialized. Please use GalleroSDKInitializer or BarcodeGalleroSDKInitializer for the first SDK initialization."
        )
        setResult(502)
        finish()
    }

    private lateinit var forceCloseBroadcastReceiver: BroadcastReceiver

    /**
     * Built from the runtime subclass, so a subclass named ScanActivity listens for
     * GALLERO_RTU_UI_ACTION_FORCE_CLOSEScanActivity and matches send only when send is given that
     * same class.
     */
    private fun forceCloseAction() = "GALLERO_RTU_UI_ACTION_FORCE_CLOSE${javaClass.simpleName}"

    private fun registerForceCloseReceiver() {
        forceCloseBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent?.action == forceCloseAction()) {
                    handleForceClose(intent)
                }
            }
        }

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                forceCloseBroadcastReceiver, IntentFilter(forceCloseAction())
            )
    }

    private fun handleForceClose(intent: Intent) {
        // A missing extra counts as false, so a bare broadcast takes the forceClose path.
        val keepResult =
            intent.getBooleanExtra("GALLERO_RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG", false)
        if (keepResult) {
            submitCurrentResult()
        } else {
            forceClose()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerForceCloseReceiver()
    }

    override fun onDestroy() {
        // Each instance registers its own receiver in onCreate, so it is removed here to keep a
        // destroyed activity from receiving later broadcasts.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(forceCloseBroadcastReceiver)
        super.onDestroy()
    }

    protected abstract val terminateCondition: TerminateCondition

    protected abstract fun create(savedInstanceState: Bundle?)

    protected open fun performOnCreate(savedInstanceState: Bundle?) {
        if (terminateCondition.isTerminated) {
            // Android requires the superclass onCreate before finishing, and saved state is
            // dropped because the screen closes at once.
            super.onCreate(null)
            cancelWithNotInitialized()
        } else {
            create(savedInstanceState)
        }
    }

    interface ResultExtractor<R : ScanResultCallback<*>> {
        fun extractResult(resultCode: Int, data: Intent?): R
    }

    companion object {
        /**
         * Every live instance whose class has this simple name receives the broadcast, and only
         * within the current process through LocalBroadcastManager.
         */
        fun <T : Any> send(context: Context, clazz: Class<T>, keepResult: Boolean = false) {
            val intent = Intent("GALLERO_RTU_UI_ACTION_FORCE_CLOSE${clazz.simpleName}").apply {
                putExtra("GALLERO_RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG", keepResult)
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

}
