package modules

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.fetch.Fetcher
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.document.DefaultDocumentScanner
import io.gallero.sdk.document.DocumentScannerConfiguration
import io.gallero.sdk.process.DefaultDocumentQualityAnalyzer
import io.gallero.sdk.ui_v2.common.utils.ImageUriModel
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import io.gallero.sdk.ui_v2.document.utils.PageImageFetcherFactory
import kotlinx.coroutines.Dispatchers

/**
 * What the cropping screen's own host view model (CroppingView, CroppingActivity) is built from:
 * the cropping [configuration], the SDK's document storage and the dispatchers; and the loader of
 * the page images.
 */
class CroppingModule(
    private val configuration: CroppingConfiguration,
    private val documentNativeConfiguration: DocumentNativeConfiguration?,
) {
    fun provideViewModelFactory(sdkModule: AndroidSdkModule): ViewModelProvider.Factory = viewModelFactory {
        val documentApi = DocumentApi(sdkModule.context)
        initializer {
            CroppingHostViewModel(
                configuration = configuration,
                documentStorage = documentApi.documentStorage,
                pageFileStorage = documentApi.pageFileStorage,
                fileIOProcessor = documentApi.fileIOProcessor,
                documentApi = documentApi,
                ioDispatcher = Dispatchers.IO,
                backgroundDispatcher = Dispatchers.Default,
                mainDispatcher = Dispatchers.Main,
            )
        }
    }

    fun provideImageFetcherFactory(sdkModule: AndroidSdkModule): Fetcher.Factory<ImageUriModel> =
        PageImageFetcherFactory(DocumentApi(sdkModule.context).fileIOProcessor)
}

/**
 * What the cropping screen's view model under its own host is built from: the [arguments] of the
 * screen (the page to crop is the configuration's page unless they name one), the host
 * [viewModel], and the cropping [configuration].
 */
class CroppingHostModule internal constructor(
    private val arguments: Bundle,
    private val viewModel: CroppingHostViewModel,
    private val configuration: CroppingConfiguration,
    private val documentNativeConfiguration: DocumentNativeConfiguration?,
) {
    fun provideViewModelFactory(sdkModule: AndroidSdkModule): ViewModelProvider.Factory = viewModelFactory {
        initializer {
            val screenArguments = Bundle(arguments).apply {
                if (getString(PAGE_ID_ARGUMENT) == null) putString(PAGE_ID_ARGUMENT, configuration.pageUuid)
            }
            CroppingViewModel(
                config = configuration.cropping,
                scanSession = viewModel,
                documentScanner = DefaultDocumentScanner(DocumentScannerConfiguration()),
                documentAnalysisMode = configuration.documentAnalysisMode,
                documentQualityAnalyzer = DefaultDocumentQualityAnalyzer(),
                bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
                topBarBackground = configuration.appearance.topBarBackgroundColor,
                ioDispatcher = Dispatchers.IO,
                backgroundDispatcher = Dispatchers.Default,
                arguments = screenArguments,
            )
        }
    }

    private companion object {
        /** The argument by which CroppingViewModel reads the page to crop. */
        const val PAGE_ID_ARGUMENT = "pageIdArg"
    }
}
