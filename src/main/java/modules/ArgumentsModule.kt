package modules

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.document.DocumentScannerConfiguration
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.document.DefaultDocumentScanner
import io.gallero.sdk.process.DefaultDocumentQualityAnalyzer
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementViewModel
import io.gallero.sdk.ui_v2.document.screen.camera.CameraSession
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl
import kotlinx.coroutines.Dispatchers

/**
 * What the view models of the document scanner's screens are built from: the navigation
 * [arguments] of the screen's destination, the host view model [baseViewModel] (the scanning
 * session that all screens share), the flow's [configuration] and [nativeConfiguration].
 */
class ArgumentsModule internal constructor(
    private val arguments: Bundle,
    private val baseViewModel: DocumentScannerHostViewModel,
    private val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration?,
) {
    fun provideViewModelFactory(sdkModule: AndroidSdkModule): ViewModelProvider.Factory {
        val context = sdkModule.context
        val screens = configuration.screens
        val appearance = configuration.appearance
        return viewModelFactory {
            initializer {
                val documentScanner = DefaultDocumentScanner(
                    DocumentScannerConfiguration(parameters = screens.camera.scannerParameters.clone())
                )
                DocumentCameraViewModel(
                    config = screens.camera,
                    appearance = appearance,
                    filter = configuration.outputSettings.defaultFilter,
                    acknowledgmentMode = screens.camera.acknowledgement.acknowledgementMode,
                    contentResolver = context.contentResolver,
                    cameraSession = CameraSession(baseViewModel, baseViewModel, baseViewModel),
                    frameHandler = DocumentScannerFrameHandler(context, documentScanner),
                    documentScanner = documentScanner,
                    documentQualityAnalyzer = DefaultDocumentQualityAnalyzer(),
                    flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
                    ioDispatcher = Dispatchers.IO,
                    backgroundDispatcher = Dispatchers.Default,
                    soundController = SoundControllerImpl(context),
                    arguments = arguments,
                )
            }
            initializer {
                AcknowledgementViewModel(
                    config = screens.camera.acknowledgement,
                    bottomBarBackground = appearance.bottomBarBackgroundColor,
                    topBarBackground = appearance.topBarBackgroundColor,
                    scanSession = baseViewModel,
                    dispatcher = Dispatchers.Default,
                    arguments = arguments,
                )
            }
            initializer {
                ReviewViewModel(
                    config = screens.review,
                    totalPages = configuration.outputSettings.pagesScanLimit.takeIf { it > 0 } ?: Int.MAX_VALUE,
                    scanSession = baseViewModel,
                    bottomBarBackground = appearance.bottomBarBackgroundColor,
                    topBarBackground = appearance.topBarBackgroundColor,
                    backgroundDispatcher = Dispatchers.Default,
                    fileIOProcessor = baseViewModel.fileIOProcessor,
                    arguments = arguments,
                )
            }
            initializer {
                CroppingViewModel(
                    config = screens.cropping,
                    scanSession = baseViewModel,
                    documentScanner = DefaultDocumentScanner(DocumentScannerConfiguration()),
                    documentAnalysisMode = configuration.outputSettings.documentAnalysisMode,
                    documentQualityAnalyzer = DefaultDocumentQualityAnalyzer(),
                    bottomBarBackground = appearance.bottomBarBackgroundColor,
                    topBarBackground = appearance.topBarBackgroundColor,
                    ioDispatcher = Dispatchers.IO,
                    backgroundDispatcher = Dispatchers.Default,
                    arguments = arguments,
                )
            }
            initializer {
                ReorderViewModel(
                    config = screens.reorderPages,
                    bottomBarBackground = appearance.bottomBarBackgroundColor,
                    topBarBackground = appearance.topBarBackgroundColor,
                    cameraSession = baseViewModel,
                    backgroundDispatcher = Dispatchers.Default,
                )
            }
        }
    }
}
