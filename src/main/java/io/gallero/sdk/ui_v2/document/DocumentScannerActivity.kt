/*
 * Hosts the document scanning flow in a Compose view and turns its outcome into a Result for the
 * caller. The view built by createView reports either a submitted document UUID or a close reason
 * back to the activity. It also hands over a force-close handle, which submitCurrentResult and
 * forceClose later reach through a weak reference. On the caller side, extractResult and
 * ResultContract.createResult parse the returned intent. When a document id is present, its
 * Document is loaded synchronously on the IO dispatcher before the Result is built.
 */
package io.gallero.sdk.ui_v2.document

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import appcontext.ContextProvider
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.CloseReasonDismissed
import io.gallero.sdk.ui_v2.common.activity.CloseReasonFailure
import io.gallero.sdk.ui_v2.common.activity.ForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.SnappingTimeout
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.common.utils.nanoTimeMillis
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.BaseDocumentScannerActivity
import io.gallero.sdk.util.log.LoggerProvider
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import terminate.DefaultTerminateCondition

/**
 * Scanner Activity hosting the document scanning flow.
 */
class DocumentScannerActivity : BaseDocumentScannerActivity() {

    /**
     * Held weakly so the activity does not keep the view's callback alive; until
     * onCloseInterfaceRegistered replaces it, or once the referent is collected, get() yields
     * null.
     */
    var forceCloseCallback: WeakReference<ForceCloseCallback> = WeakReference(null)

    override val createView: @Composable (DocumentScanningFlow) -> Unit =
        { documentScanningFlow ->
            DocumentScannerView(
                modifier = Modifier.fillMaxSize(),
                configuration = documentScanningFlow,
                onDocumentSubmitted = { documentUuid -> returnDocumentUuid(documentUuid) },
                onDocumentScannerClosed = { closeReason ->
                    when (closeReason) {
                        // A failure, a dismissal and a user cancel all end through
                        // onCancelScanning; only a snapping timeout and an invalid license get
                        // handlers of their own.
                        SnappingTimeout -> onSnappingTimeout()
                        CancelScanning -> onCancelScanning()
                        LicenseInvalid -> onCancelScanningLicenseInvalid()
                        is CloseReasonFailure -> onCancelScanning()
                        CloseReasonDismissed -> onCancelScanning()
                    }
                },
                onCloseInterfaceRegistered = { forceCloseCallback = WeakReference(it) },
            )
        }

    /**
     * Like forceClose below, this silently does nothing when no callback has been registered yet
     * or it has been collected.
     */
    override fun submitCurrentResult() {
        forceCloseCallback.get()?.submitCurrentResult()
    }

    override fun forceClose() {
        forceCloseCallback.get()?.forceClose()
    }

    override val terminateCondition: TerminateCondition = DefaultTerminateCondition()

    companion object : BaseActivity.ResultExtractor<Result> {

        private const val TAG = "DocumentScannerActivity"

        /**
         * Force closes a running [DocumentScannerActivity].
         */
        @JvmStatic
        fun forceClose(context: Context, clearTask: Boolean = false) =
            BaseActivity.send(context, DocumentScannerActivity::class.java, clearTask)

        /**
         * Create Intent for DocumentScannerActivity.
         */
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun createIntent(
            context: Context,
            scannerConfiguration: DocumentScanningFlow,
        ): Intent =
            BaseDocumentScannerActivity.createIntent(
                context,
                DocumentScannerActivity::class.java,
                scannerConfiguration
            )

        // Builds a fresh ResultContract on each call and delegates the parsing to it.
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultContract().parseResult(resultCode, data)
    }

    /**
     * The result structure of the DocumentScannerActivity.
     * @property [resultCode] The result code of the scanner.
     * @property [result] The document which was produced by the scanner, if any.
     * @property [isLicenseInvalid] True if the license is invalid.
     * @property [sdkIsNotInitialized] True if the SDK hasn't been initialized.
     * @property [isAutoCancelledByTimeout] True if cancelled by the snapping timeout.
     */
    data class Result(
        override val resultCode: Int,
        override val result: Document?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        override val isAutoCancelledByTimeout: Boolean,
    ) : BaseDocumentScannerActivity.ScannerResultListener

    /**
     * Contract which parses the scanner's result into a structured [Result].
     */
    class ResultContract :
        BaseDocumentScannerActivity.ScannerResultContract<Result>(DocumentScannerActivity::class.java) {

        /**
         * Only the document id needs extra work; every other flag is passed into Result unchanged.
         */
        override fun createResult(
            resultCode: Int,
            documentId: String?,
            isLicenseInvalid: Boolean,
            sdkIsNotInitialized: Boolean,
            isAutoCancelledByTimeout: Boolean,
        ): Result {
            // A null id skips loading entirely and yields a null document.
            val document = if (documentId != null) {
                val startGetDocument = nanoTimeMillis()
                // runBlocking holds the calling thread until the load on the IO dispatcher
                // finishes, so a logged time of 40 ms means the caller waited about that long.
                val document = runBlocking(Dispatchers.IO) {
                    // Falls back to the globally held context when the contract has none
                    val context = appContext ?: ContextProvider.getContext()
                    // If neither context is available the block yields null, so Result carries no
                    // document even though an id was returned.
                    context?.let { DocumentApi(it).loadDocument(documentId) }
                }
                LoggerProvider.logger
                    .d(TAG, "Document loading time: ${nanoTimeMillis() - startGetDocument} ms")
                document
            } else null
            return Result(
                resultCode,
                document,
                isLicenseInvalid,
                sdkIsNotInitialized,
                isAutoCancelledByTimeout,
            )
        }
    }
}
