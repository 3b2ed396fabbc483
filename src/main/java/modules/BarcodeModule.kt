package modules

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.barcode.DefaultBarcodeScanner
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundControllerImpl
import kotlinx.coroutines.Dispatchers

/**
 * What the barcode scanner screen's view models are built from: the screen's [configuration] and
 * [nativeConfiguration], a barcode scanner, the background dispatcher, the beeper, and whether the
 * device's camera has a flash.
 */
class BarcodeModule(
    private val configuration: BarcodeScannerScreenConfiguration,
    private val nativeConfiguration: BarcodeNativeConfiguration,
) {
    fun provideViewModelFactory(sdkModule: AndroidSdkModule): ViewModelProvider.Factory {
        val context = sdkModule.context
        val flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        return viewModelFactory {
            initializer {
                SingleScanningUseCaseViewModel(
                    configuration, nativeConfiguration, DefaultBarcodeScanner(), Dispatchers.Default,
                    flashAvailable, SoundControllerImpl(context),
                )
            }
            initializer {
                MultipleScanningUseCaseViewModel(
                    configuration, nativeConfiguration, DefaultBarcodeScanner(), Dispatchers.Default,
                    flashAvailable, SoundControllerImpl(context),
                )
            }
            initializer {
                FindAndPickUseCaseViewModel(
                    configuration, nativeConfiguration, DefaultBarcodeScanner(), Dispatchers.Default,
                    flashAvailable, SoundControllerImpl(context),
                )
            }
        }
    }
}
