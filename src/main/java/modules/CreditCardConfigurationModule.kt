package modules

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.creditcard.DefaultCreditCardScanner
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl
import kotlinx.coroutines.Dispatchers

/**
 * What the credit card scanner screen's view model is built from: the screen's [configuration]
 * and [nativeConfiguration], a credit card scanner, the background dispatcher and the beeper. The
 * last camera flag of BaseCreditCardViewModel ends up as the camera model's flashAvailable, so it
 * gets whether the device's camera has a flash.
 */
class CreditCardConfigurationModule(
    private val configuration: CreditCardScannerScreenConfiguration,
    private val nativeConfiguration: CreditCardNativeConfiguration,
) {
    fun provideViewModelFactory(sdkModule: AndroidSdkModule): ViewModelProvider.Factory {
        val context = sdkModule.context
        val flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        return viewModelFactory {
            initializer<BaseCreditCardViewModel> {
                object : BaseCreditCardViewModel(
                    configuration = configuration,
                    nativeConfiguration = nativeConfiguration,
                    creditCardScanner = DefaultCreditCardScanner(),
                    dispatcher = Dispatchers.Default,
                    startPreview = flashAvailable,
                    beeper = SoundControllerImpl(context),
                ) {}
            }
        }
    }
}
