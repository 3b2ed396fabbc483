package modules

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.textpattern.DefaultTextPatternScanner
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl
import kotlinx.coroutines.Dispatchers

/**
 * What the text pattern scanner screen's view model is built from: the screen's [configuration],
 * a text pattern scanner, the background dispatcher and the beeper. The last camera flag of
 * BaseTextPatternViewModel ends up as the camera model's flashAvailable, so it gets whether the
 * device's camera has a flash.
 */
class TextPatternConfigurationModule(
    private val configuration: TextPatternScannerScreenConfiguration,
) {
    fun provideViewModelFactory(sdkModule: AndroidSdkModule): ViewModelProvider.Factory {
        val context = sdkModule.context
        val flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        return viewModelFactory {
            initializer<BaseTextPatternViewModel> {
                object : BaseTextPatternViewModel(
                    configuration = configuration,
                    textPatternScanner = DefaultTextPatternScanner(),
                    dispatcher = Dispatchers.Default,
                    initialPreviewEnabled = flashAvailable,
                    beeper = SoundControllerImpl(context),
                ) {}
            }
        }
    }
}
