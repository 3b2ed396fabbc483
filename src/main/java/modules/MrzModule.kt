package modules

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.mrz.DefaultMrzScanner
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl
import kotlinx.coroutines.Dispatchers

/**
 * What the MRZ scanner screen's view model is built from: the screen's [configuration] and
 * [nativeConfiguration], an MRZ scanner, the background dispatcher and the beeper. The last camera
 * flag of BaseMrzViewModel ends up as the camera model's flashAvailable, so it gets whether the
 * device's camera has a flash.
 */
class MrzModule(
    private val configuration: MrzScannerScreenConfiguration,
    private val nativeConfiguration: MrzNativeConfiguration,
) {
    fun provideViewModelFactory(sdkModule: AndroidSdkModule): ViewModelProvider.Factory {
        val context = sdkModule.context
        val flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        return viewModelFactory {
            initializer<BaseMrzViewModel> {
                object : BaseMrzViewModel(
                    configuration = configuration,
                    nativeConfiguration = nativeConfiguration,
                    mrzScanner = DefaultMrzScanner(),
                    dispatcher = Dispatchers.Default,
                    useHybridAutofocus = flashAvailable,
                    beeper = SoundControllerImpl(context),
                ) {}
            }
        }
    }
}
