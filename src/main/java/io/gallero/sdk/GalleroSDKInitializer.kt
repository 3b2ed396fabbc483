/*
 * Collects SDK start-up options through chained setters and applies them when initialize runs.
 * Some setters write at once to shared preferences or the DI container, while the rest only fill
 * fields that initialize reads later, so those must be called before it. Initialize picks the
 * logger, removes a stored license key unless setLicenseKey was used, loads the native libraries
 * and wires the license manager. It then sets the static flag, queues blob preparation and
 * optional GPU precompilation on one shared background thread, and pushes the collected settings
 * into DiConfig before returning the license state.
 */
package io.gallero.sdk

import android.app.Application
import android.preference.PreferenceManager
import android.util.Log
import blobmodel.Blob
import blobs.BlobFactory
import blobs.BlobManager
import extraction.Extractor
import io.gallero.common.util.NativeLogger
import io.gallero.common.util.TensorFlowUtils
import io.gallero.sap.LicenseState
import io.gallero.sap.SDKLicenseErrorHandler
import io.gallero.sdk.blob.BlobType
import io.gallero.sdk.core.ImageRef
import io.gallero.sdk.di.DiConfig
import io.gallero.sdk.di.DiContainer
import io.gallero.sdk.document.DocumentScannerConfiguration
import io.gallero.sdk.document.DocumentScannerEngineMode
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.persistence.StorageSettings
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui.camera.CameraSettings
import io.gallero.sdk.util.log.DebugLog
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.log.StubLogger
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import licensing.SapManagerProvider
import storage.PageStorageSettings

class GalleroSDKInitializer : SdkInitializerApi, Configurable<GalleroSDKInitializer> {

    private var nativeLogging: Boolean = false
    protected var logEnabled: Boolean = false
    /**
     * Explicit logger. When set, initialize uses it whatever logEnabled says, and
     * setLogging(false) overwrites it with a StubLogger.
     */
    protected var logger: Logger? = null
    /**
     * Set only by setLicenseKey. If still false when initialize runs, the stored license key
     * preference is removed, so a key saved on an earlier launch is not kept.
     */
    private var licenseKeySet: Boolean = false
    /**
     * Read by PrepareBlobsTask.run on the background thread to decide whether OCR and PDF font
     * blobs are fetched.
     */
    private var prepareOcrBlobs = false

    /**
     * Invoked only when precompilingEnabled is true, and setPrecompilingCallback assigns both
     * together, so it is always initialized whenever prepareTensorFlow reads it.
     */
    private lateinit var precompilingGpuMlModelsCallback: () -> Unit

    private var precompilingEnabled = false
    private var gpuDelegateEnabled = true
    private var nnapiEnabled = true
    /**
     * Copied into the default DocumentScannerConfiguration at initialize; changing it afterwards
     * has no effect on that configuration.
     */
    private var engineMode: DocumentScannerEngineMode = DocumentScannerEngineMode.ML

    private var ocrSettings: OcrSettings = OcrSettings.Builder().build()
    private var licenseErrorHandler: SDKLicenseErrorHandler? = null

    private var extractor: Extractor? = null

    private var cameraSettings: CameraSettings = CameraSettings(true)

    private var pdfImagesExtractorSettings: PdfImagesExtractorSettings =
        PdfImagesExtractorSettings(PdfImagesExtractor.Type.ANDROID_PDF_WRITER)

    private var storageSettings: StorageSettings = StorageSettings.Builder()
        .enableFileEncryption(false)
        .build()

    /**
     * Coroutines launched here are moved onto singleThreadScope, and the callback returns to the
     * main thread through an explicit Dispatchers.Main switch.
     */
    private val scope = MainScope()

    /**
     * SDK initialisation state from within a static context.
     */
    companion object : InitializationStatus {
        // Process-wide flag shared by every instance. Initialize sets it once the license manager
        // is wired, before the blob and TensorFlow background work has finished.
        private var initialized = false

        @JvmStatic
        override fun isInitialized(): Boolean = initialized

        // One worker thread shared by all instances, so blob preparation and model precompilation
        // run one after another in launch order, with blobs queued first by initialize.
        private val singleThreadScope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     * Runs on every initialize call. Repeated System.loadLibrary calls for a name already loaded
     * by the same class loader are ignored.
     */
    private fun loadNativeLibraries() {
        System.loadLibrary("tflite")
        System.loadLibrary("gallerosdk")
    }

    private fun prepareBlobs(application: Application) {
        scope.launch(singleThreadScope) {
            PrepareBlobsTask(application).run()
        }
    }

    private fun prepareTensorFlow(application: Application) {
        // Delegates are configured synchronously on the calling thread with the flags set before
        // initialize; only precompilation moves to the worker.
        TensorFlowUtils.prepareTensorFlow(gpuDelegateEnabled, nnapiEnabled)

        if (precompilingEnabled) {
            scope.launch(singleThreadScope) {
                TensorFlowUtils.precompilePrograms(application.codeCacheDir.absolutePath)
                // Runs on the main thread once precompilation returns, which happens after any
                // blob preparation already queued on the worker.
                withContext(Dispatchers.Main) { precompilingGpuMlModelsCallback() }
            }
        }
    }

    /**
     * Manually sets a custom file directory for storing Gallero SDK assets and files.
     * @param sdkFilesDirectory: a [File] object pointing to a directory. If the provided directory
     * does not already exist, it will be created.
     */
    @Throws(IOException::class)
    fun setCustomFilesDirectory(application: Application, sdkFilesDirectory: File): GalleroSDKInitializer {
        // mkdirs is attempted only when the path is missing; an existing path passes without
        // further checks.
        if (!sdkFilesDirectory.exists() && !sdkFilesDirectory.mkdirs()) {
            throw IOException("Can't create custom SDK files directory, please provide the absolute " +
                    "path by using either the File(getFilesDir(), \"custom_dir/path\") or " +
                    "File(getExternalFilesDir(null), \"custom_dir/path\"")
        }

        // Written with apply, so the write is asynchronous. The path is saved as given, not made
        // absolute.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("CUSTOM_SDK_FILES_PATH", sdkFilesDirectory.path).apply()


        return this
    }

    override fun setCameraEnabled(enable: Boolean): GalleroSDKInitializer {
        this.cameraSettings = CameraSettings(enable)
        return this
    }

    fun setFileEncryption(enableFileEncryption: Boolean, fileIOProcessor: FileIOProcessor? = null): GalleroSDKInitializer {
        // Fresh settings are built on each call, so a processor passed earlier is dropped if this
        // is called again with null.
        val storageSettingsBuilder = StorageSettings.Builder()
            .enableFileEncryption(enableFileEncryption)

        if (fileIOProcessor != null)
            storageSettingsBuilder.setFileIOProcessor(fileIOProcessor)

        this.storageSettings = storageSettingsBuilder.build()

        // Pushed to the DI container immediately, unlike most options, which wait for initialize.
        DiContainer.instance.setStorageSettings(this.storageSettings)

        return this
    }

    fun setOcrSettings(ocrSettings: OcrSettings): GalleroSDKInitializer {
        this.ocrSettings = ocrSettings
        return this
    }

    fun setPageStorageSettings(pageStorageSettings: PageStorageSettings): GalleroSDKInitializer {
        // Goes straight into the DI container; it is not held here for initialize.
        DiContainer.instance.setPageStorageSettings(pageStorageSettings)
        return this
    }

    /**
     * @param useLog if you want to use logging in your app (e.g. DebugLog).
     * The default value is false, so no logging is enabled.
     * @param enableNativeLogging if true, then logging for SDK's native components is enabled.
     * Please note, that native logging must be enabled here at an application launch. So all native components
     * will be affected by this flag.
     * The default value is false, so no native logging is enabled.
     */
    override fun setLogging(useLog: Boolean, enableNativeLogging: Boolean): GalleroSDKInitializer {
        if (useLog) {
            Log.w("Gallero SDK", "Logging enabled in non-debug build, consider switching it off")
        }
        this.logEnabled = useLog
        this.nativeLogging = enableNativeLogging
        // Disabling replaces any logger given to useLogger earlier. Calling useLogger afterwards
        // puts the custom logger back.
        if (!useLog)
            logger = StubLogger()
        return this
    }

    override fun initialize(application: Application): LicenseState {
        // Precedence is the explicit logger, then DebugLog when logging is enabled, then
        // StubLogger. Example: setLogging(true, false) with no useLogger call yields DebugLog.
        val logger = logger ?: if (this.logEnabled) DebugLog(application) else StubLogger()
        LoggerProvider.logger = logger

        // Without a setLicenseKey call on this instance, any key saved by an earlier run is
        // cleared before the license manager reads preferences.
        if (!licenseKeySet) {
            PreferenceManager.getDefaultSharedPreferences(application)
                .edit()
                .remove("GALLERO_SDK_LICENSE_KEY")
                .apply()
        }

        loadNativeLibraries()

        // let only names the logger; the return inside the block makes the license state the
        // result of initialize.
        LoggerProvider.logger.let { log ->
            if (nativeLogging)
                NativeLogger.setNativeLogger(log)

            SapManagerProvider.initialize(application)
            val manager = SapManagerProvider.get()
            manager.setErrorHandler(LicenseErrorHandlerWrapper(licenseErrorHandler,
                log))
            initialized = true

            // Apart from TensorFlow delegate setup, both calls only queue background work, so
            // initialize returns without waiting for blobs or precompilation.
            prepareBlobs(application)
            prepareTensorFlow(application)

            // also keeps the license state as the return value while the block logs it and hands
            // the collected settings to DiConfig.
            return manager.licenseState.also {
                log.i("GalleroSDKInitializer", it.description)

                DiConfig.instance.apply {
                    setExtractor(extractor)
                    setOcrSettings(ocrSettings)
                    setCameraSettings(cameraSettings)
                    // Only the engine mode differs from the default scanner configuration.
                    setDocumentScannerConfiguration(DocumentScannerConfiguration.default().copy(
                        engineMode = engineMode
                    ))
                    setPdfImagesExtractorSettings(pdfImagesExtractorSettings)
                }

                val sdkModule = AndroidSdkModule(application)
                val cryptingProvider = sdkModule.storageCryptingProvider()
                // The provider goes to ImageRef only when it is enabled; otherwise ImageRef keeps
                // whatever it had.
                if (cryptingProvider.isEnabled())
                    ImageRef.setStorageCryptingProvider(cryptingProvider)
            }
        }
    }

    /**
     * [true] by default
     */
    fun setNnapiEnabled(enable: Boolean): GalleroSDKInitializer {
        nnapiEnabled = enable
        return this
    }

    /**
     * [true] by default
     */
    fun setGpuDelegateEnabled(enable: Boolean): GalleroSDKInitializer {
        gpuDelegateEnabled = enable
        return this
    }

    fun setExtractor(extractor: Extractor): GalleroSDKInitializer {
        this.extractor = extractor
        return this
    }


    fun setEngineMode(type: DocumentScannerEngineMode): GalleroSDKInitializer {
        engineMode = type
        return this
    }

    fun setLicenseErrorHandler(licenseErrorHandler: SDKLicenseErrorHandler): GalleroSDKInitializer {
        this.licenseErrorHandler = licenseErrorHandler
        return this
    }

    /**
     * Must run before initialize on the same instance, because the flag it sets is per instance
     * and a key set through another instance does not count.
     */
    fun setLicenseKey(application: Application, license: String): GalleroSDKInitializer {
        PreferenceManager.getDefaultSharedPreferences(application)
            .edit()
            .putString("GALLERO_SDK_LICENSE_KEY", license)
            .apply()

        licenseKeySet = true

        return this
    }

    /**
     * @param logger if you really want to override our logger completely
     */
    override fun useLogger(logger: Logger): GalleroSDKInitializer {
        // Used by initialize regardless of logEnabled, unless setLogging(false) is called after
        // this.
        this.logger = logger
        return this
    }

    /**
     * path to OCR blobs
     */
    fun setOcrBlobsPath(application: Application, ocrBlobsPath: String): GalleroSDKInitializer {
        // Stored at once with apply instead of waiting for initialize.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putString("GALLERO_SDK_OCR_BLOBS_PATH", ocrBlobsPath).apply()
        return this
    }

    fun setPdfImagesExtractorType(type: PdfImagesExtractor.Type): GalleroSDKInitializer {
        // copy replaces only the type and keeps any other fields of the current settings.
        this.pdfImagesExtractorSettings = this.pdfImagesExtractorSettings.copy(type)
        return this
    }

    /**
     * if set, after initialization precompile AI models and then invoke the callback on the main thread
     */
    fun setPrecompilingCallback(precompilingCallback: () -> Unit = {}): GalleroSDKInitializer {
        // Even the default empty lambda turns precompilation on.
        this.precompilingGpuMlModelsCallback = precompilingCallback
        precompilingEnabled = true
        return this
    }

    /**
     * sets the flag to pre-fetch OCR Blobs in background after init completes
     */
    fun setPrepareOcrBlobs(prepareOCRLanguagesBlobs: Boolean): GalleroSDKInitializer {
        this.prepareOcrBlobs = prepareOCRLanguagesBlobs
        return this
    }

    /**
     * Runs on the shared worker thread and reads the outer prepareOcrBlobs flag when run starts.
     */
    inner class PrepareBlobsTask(val application: Application) {

        /**
         * The getter is a lambda so that an IOException thrown while resolving the path is caught
         * here and that entry is skipped. The boolean results of delete and deleteRecursively are
         * ignored.
         */
        private inline fun deleteBlobOrDirectory(blobLazySafeGetter: () -> File, isDirectory: Boolean) {
            try {
                val blob = blobLazySafeGetter()
                if (isDirectory) {
                    blob.deleteRecursively()
                } else {
                    blob.delete()
                }
            } catch (e: IOException) {
            }
        }

        /**
         * Each entry is tried on its own, so a failure on one does not stop the rest.
         */
        private fun deleteBlobs(blobManager: BlobManager) {
            with(blobManager) {
                deleteBlobOrDirectory({ ocrBlobFile }, isDirectory = false)
                deleteBlobOrDirectory({ ocrIndexFile }, isDirectory = false)
                deleteBlobOrDirectory({ pdfFontFile }, isDirectory = false)
                deleteBlobOrDirectory({ pdfFontIndexFile }, isDirectory = false)
                deleteBlobOrDirectory({ cacheFile }, isDirectory = false)
                deleteBlobOrDirectory({ cacheIndexFile }, isDirectory = false)
                deleteBlobOrDirectory({ ocrBlobsDirectory }, isDirectory = true)
                deleteBlobOrDirectory({ pdfFontsDirectory }, isDirectory = true)
                deleteBlobOrDirectory({ tensorFlowDirectory }, isDirectory = true)
                deleteBlobOrDirectory({ modelFile }, isDirectory = false)
                deleteBlobOrDirectory({ modelIndexFile }, isDirectory = false)
                deleteBlobOrDirectory({ licenseFile }, isDirectory = false)
                deleteBlobOrDirectory({ cacheDirectory }, isDirectory = true)
            }
        }

        /**
         * A blob whose fetch throws is logged and skipped, and the remaining blobs are still
         * fetched.
         */
        private fun fetchBlobs(blobs: Collection<Blob>, blobManager: BlobManager, log: Logger) {
            blobs.forEach { b ->
                try {
                    blobManager.fetchBlob(b)
                } catch (e: IOException) {
                    log.logException(e)
                    log.e("PrepareBlobsTask", "Could not fetch blob! /n Blob local path: ${b.localPath} /n " +
                            "Blob remote path: ${b.remotePath}")
                }
            }
        }

        private fun fetchBlobTypes(types: List<BlobType>, blobFactory: BlobFactory, blobManager: BlobManager, log: Logger) {
            // fold builds a single list, and a type whose blobsFor throws adds nothing to it.
            // Example: if OCR_BLOBS throws, only the PDF_FONT blobs are fetched.
            val blobs = types.fold(mutableListOf<Blob>()) { acc, type ->
                try {
                    acc.apply { acc.addAll(blobFactory.blobsFor(type)) }
                } catch (e: IOException) {
                    log.logException(e)
                    log.e("PrepareBlobsTask", "Could not fetch $type blobs!")
                    acc
                }
            }

            fetchBlobs(blobs, blobManager, log)
        }

        fun run() {
            // Each run builds a new module to get the manager and factory. The logger comes from
            // LoggerProvider, which initialize sets before launching this task.
            val helper = AndroidSdkModule(application)
            val blobManager = helper.getBlobManager()
            val blobFactory = helper.getBlobFactory()
            val log = LoggerProvider.logger

            // Fetch blobs
            if (prepareOcrBlobs) {
                fetchBlobTypes(listOf(BlobType.OCR_BLOBS, BlobType.PDF_FONT), blobFactory, blobManager, log)
            }

            // Delete blobs
            deleteBlobs(blobManager)
        }
    }
}
