package modules

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.fetch.Fetcher
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.ui_v2.common.utils.ImageUriModel
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import io.gallero.sdk.ui_v2.document.utils.PageImageFetcherFactory
import kotlinx.coroutines.Dispatchers

/**
 * What the document scanner's host view model is built from: the flow's [configuration] and
 * [nativeConfiguration], the SDK's document storage, and the dispatchers; and the loader of the
 * (possibly encrypted) page images that its screens show.
 */
class DocumentModule(
    private val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration?,
) {
    fun provideViewModelFactory(sdkModule: AndroidSdkModule): ViewModelProvider.Factory = viewModelFactory {
        val documentApi = DocumentApi(sdkModule.context)
        initializer {
            DocumentScannerHostViewModel(
                configuration = configuration,
                nativeConfiguration = nativeConfiguration ?: DocumentNativeConfiguration(),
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
