package modules

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.fetch.Fetcher
import io.gallero.sdk.AndroidSdkModule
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
        initializer {
            DocumentScannerHostViewModel(
                configuration = configuration,
                nativeConfiguration = nativeConfiguration ?: DocumentNativeConfiguration(),
                documentStorage = sdkModule.getDocumentStorage(),
                pageFileStorage = sdkModule.getPageFileStorage(),
                fileIOProcessor = sdkModule.getFileIOProcessor(),
                documentApi = sdkModule.createDocumentApi(),
                ioDispatcher = Dispatchers.IO,
                backgroundDispatcher = Dispatchers.Default,
                mainDispatcher = Dispatchers.Main,
            )
        }
    }

    fun provideImageFetcherFactory(sdkModule: AndroidSdkModule): Fetcher.Factory<ImageUriModel> =
        PageImageFetcherFactory(sdkModule.getFileIOProcessor())
}
