/*
 * Hosts a barcode scanner screen in an activity and carries its configuration in and its result
 * out through intents. The companion builds the launch intent: it puts a parcel-made copy of the
 * configuration into a bundle and passes any barcode item mapper separately as its class. create
 * unpacks both, puts a new mapper instance back on the use case, and hands the configuration to
 * the subclass's composable. On finish, the result goes into the results repository and only its
 * id travels back under "rtuResult". InternalResultContract joins both ends for the Activity
 * Result API, turning the result code and extras back into a typed result.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.view.WindowManager

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui_v2.barcode.common.mappers.toInternal
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.LocalBarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.ScanResultCallback
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration

import results.ResultsRepository

abstract class BaseBarcodeScannerActivity : BaseActivity() {

    /**
     * Holds finished results so that only an id has to go into the result intent; when it is null,
     * no id is stored and the contract later yields no camera result.
     */
    abstract var resultsRepository: ResultsRepository<BarcodeScannerUiResultInternal>?

    private fun buildResultIntent(result: BarcodeScannerUiResult): Intent {
        // If the repository returns an entry, its resultId is put under "rtuResult"; with a null
        // repository the extra is null, and parseResult then skips the lookup.
        val idResult = resultsRepository?.addResult(result.toInternal())
        return Intent().putExtra("rtuResult", idResult?.resultId)
    }

    private fun returnSuccessResult(result: BarcodeScannerUiResult) {
        setResult(Activity.RESULT_OK, buildResultIntent(result))
    }

    /**
     * Subclasses supply the screen content; create calls it inside setContent with the unpacked
     * configuration, or with a default one when the intent carried none.
     */
    abstract val createView: @Composable (BarcodeScannerScreenConfiguration) -> Unit

    override fun create(bundle: Bundle?) {
        // Stays null when the intent has no "CUSTOM_CONFIGURATION" bundle or the bundle holds no
        // parcelable under that key, which leads to the default configuration below.
        var barcodeScannerScreenConfiguration: BarcodeScannerScreenConfiguration? = null
        val customConfigurationBundle = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        if (customConfigurationBundle != null) {
            // Only the multiple and single scanning use cases get a mapper instance below; for any
            // other use case the class is read but not applied, and a null mapping or a null class
            // leaves the mapper unset.
            barcodeScannerScreenConfiguration = customConfigurationBundle.getParcelable("CUSTOM_CONFIGURATION")
            // The mapper is passed as its class and re-created here through its no-arg constructor
            val barcodeMapper = customConfigurationBundle.getSerializable("BARCODE_ITEM_MAPPER") as Class<BarcodeItemMapper>?
            when (val barcodeUseCase = barcodeScannerScreenConfiguration?.useCase) {
                is MultipleScanningMode -> {
                    barcodeUseCase.barcodeInfoMapping?.apply {
                        barcodeItemMapper = barcodeMapper?.getDeclaredConstructor()?.newInstance()
                    }
                }

                is SingleScanningMode -> {
                    barcodeUseCase.barcodeInfoMapping?.apply {
                        barcodeItemMapper = barcodeMapper?.getDeclaredConstructor()?.newInstance()
                    }
                }

                else -> {}
            }
        }
        // The configuration is unpacked before this call; since this class's own onCreate does not
        // call super, this is the only place in the class where the base activity's onCreate runs.
        super.onCreate(bundle)
        // The short-edges cutout mode exists only from Android P, so older versions keep the
        // default cutout layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        enableEdgeToEdge()
        setContent {
            // Composables rendered by createView read these composition locals instead of
            // receiving them as parameters.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(true, true),
                LocalBarcodeNativeConfiguration provides BarcodeNativeConfiguration()
            ) {
                createView(
                    barcodeScannerScreenConfiguration ?: BarcodeScannerScreenConfiguration()
                )
            }
        }
    }

    /**
     * Stores the result, sets RESULT_OK with the stored id and closes the activity.
     */
    fun finishWithResult(barcodeScanningResult: BarcodeScannerUiResult) {
        returnSuccessResult(barcodeScanningResult)
        finish()
    }

    /**
     * Should be called if the user has canceled the barcode scanning process.
     */
    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The code 501 is what InternalResultContract.parseResult reads as a licence failure.
     */
    fun onCancelScanningLicenseInvalid() {
        setResult(501)
        finish()
    }

    /**
     * Delegates to performOnCreate instead of calling super here; the super.onCreate call inside
     * create is this class's only one.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(bundle: Bundle?) {
        performOnCreate(bundle)
    }

    /**
     * Cancels with "CANCELLATION_REASON_TIMEOUT" set to true, which parseResult turns into
     * autoCancelledByTimeout; onCancelScanning sends no extra, so it reads as false.
     */
    fun onSnappingTimeout() {
        val resultIntent = Intent()
        resultIntent.putExtra("CANCELLATION_REASON_TIMEOUT", true)
        setResult(Activity.RESULT_CANCELED, resultIntent)
        finish()
    }

    companion object {

        // Intents
        @JvmStatic
        fun <A> newIntentInternal(
            context: Context,
            activityClass: Class<A>,
            scannerConfiguration: BarcodeScannerScreenConfiguration
        ): Intent {
            // Builds an explicit intent for activityClass whose "CUSTOM_CONFIGURATION" extra is a
            // bundle holding the copied configuration and, when a mapping exists, the mapper's
            // class under "BARCODE_ITEM_MAPPER".
            return Intent(
                context,
                activityClass
            ).putExtra(
                "CUSTOM_CONFIGURATION",
                Bundle().apply {
                    // Remembers the caller's mapper so it can be put back on the configuration
                    // once the copy is made.
                    var itemMapper: BarcodeItemMapper? = null
                    when (val barcodeUseCase = scannerConfiguration.useCase) {
                        is MultipleScanningMode -> {
                            barcodeUseCase.barcodeInfoMapping?.let { mapping ->
                                val mapper = mapping.barcodeItemMapper
                                itemMapper = mapper
                                // Only the class goes into the bundle; create builds a fresh
                                // instance from it, so state held in the caller's mapper object
                                // does not reach the activity.
                                putSerializable("BARCODE_ITEM_MAPPER", mapper?.javaClass)
                            }
                            // This clears the mapper on the caller's own configuration object for
                            // the copy below, and it is set back afterwards.
                            barcodeUseCase.barcodeInfoMapping?.barcodeItemMapper = null
                        }

                        is SingleScanningMode -> {
                            barcodeUseCase.barcodeInfoMapping?.let { mapping ->
                                val mapper = mapping.barcodeItemMapper
                                itemMapper = mapper
                                putSerializable("BARCODE_ITEM_MAPPER", mapper?.javaClass)
                            }
                            barcodeUseCase.barcodeInfoMapping?.barcodeItemMapper = null
                        }

                        else -> {}
                    }
                    // The copy is taken while the mapper is null, so the parceled configuration
                    // carries no mapper instance; a null copy leaves the extra empty and the
                    // activity falls back to a default configuration.
                    putParcelable("CUSTOM_CONFIGURATION", copyThroughParcel(scannerConfiguration))
                    // Puts back the mapper taken out above, so the caller's configuration holds
                    // its own mapper again once the intent is built.
                    when (val barcodeUseCase = scannerConfiguration.useCase) {
                        is MultipleScanningMode -> barcodeUseCase.barcodeInfoMapping?.barcodeItemMapper = itemMapper
                        is SingleScanningMode -> barcodeUseCase.barcodeInfoMapping?.barcodeItemMapper = itemMapper
                        else -> {}
                    }
                }
            )
        }

        /**
         * Round-trips the configuration through a Parcel to get a separate instance rebuilt from
         * its written fields; finally recycles the parcel even when writing or reading throws.
         */
        private fun copyThroughParcel(configuration: BarcodeScannerScreenConfiguration): BarcodeScannerScreenConfiguration? {
            val parcel = Parcel.obtain()
            try {
                parcel.writeParcelable(configuration, 0)
                parcel.setDataPosition(0)
                // Reading with the configuration class's own class loader lets the Parcelable
                // creator of that class be found.
                return parcel.readParcelable(configuration.javaClass.classLoader)
            } finally {
                parcel.recycle()
            }
        }
    }

    /**
     * Activity Result contract that launches activityClass with a configuration and maps the
     * returned code and extras to a result R built by the subclass.
     */
    abstract class InternalResultContract<R : InternalResult>(private val activityClass: Class<*>) : ActivityResultContract<BarcodeScannerScreenConfiguration, R>() {

        /**
         * Set on each createIntent call and null before the first one; subclasses can read it when
         * building their result.
         */
        protected var appContext: Context? = null

        /**
         * Must be the repository the activity writes to, or getResult cannot find the id that came
         * back in the intent.
         */
        abstract val resultsRepository: ResultsRepository<BarcodeScannerUiResultInternal>?

        override fun createIntent(context: Context, input: BarcodeScannerScreenConfiguration): Intent {
            appContext = context
            return newIntentInternal(context, activityClass, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            val resultId = intent?.getStringExtra("rtuResult")

            // A camera result is looked up only for RESULT_OK with a non-null "rtuResult" id;
            // every other case yields null.
            val cameraResult = if (resultCode == Activity.RESULT_OK && intent != null && resultId != null) {
                resultsRepository?.getResult(resultId)
            } else null
            // 501 matches onCancelScanningLicenseInvalid; 502 is not set anywhere in this class.
            val sdkLicenceFailure: Boolean = (resultCode == 501)
            val recorderError: Boolean = (resultCode == 502)
            // Only RESULT_CANCELED with the extra set to true counts as a timeout; a missing
            // intent or extra gives false. onSnappingTimeout thus yields timeout true with both
            // failure flags false.
            val timeout = resultCode == Activity.RESULT_CANCELED && intent?.getBooleanExtra("CANCELLATION_REASON_TIMEOUT", false) ?: false

            return instantiateResult(
                resultCode = resultCode,
                cameraResult =  cameraResult?.toV2(),
                sdkLicenceFailure = sdkLicenceFailure,
                recorderError = recorderError,
                autoCancelledByTimeout = timeout
            )
        }

        protected abstract fun instantiateResult(
            resultCode: Int,
            cameraResult: BarcodeScannerUiResult?,
            sdkLicenceFailure: Boolean,
            recorderError: Boolean,
            autoCancelledByTimeout: Boolean
        ): R
    }

    interface InternalResult : ScanResultCallback<BarcodeScannerUiResult>, AutoCancellableResult
    interface AutoCancellableResult {
        val isAutoCancelledByTimeout: Boolean
    }
}
