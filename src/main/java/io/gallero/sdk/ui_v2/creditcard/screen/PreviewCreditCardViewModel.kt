package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * The view model of the screen's previews (PreviewSingleMode): the given scanner, no sound and no
 * camera flash.
 */
internal class PreviewCreditCardViewModel(
    configuration: CreditCardScannerScreenConfiguration,
    assetsScanner: CreditCardScanner,
) : BaseCreditCardViewModel(
    configuration = configuration,
    nativeConfiguration = CreditCardNativeConfiguration(),
    creditCardScanner = assetsScanner,
    dispatcher = Dispatchers.Default,
    startPreview = false,
    beeper = StubSoundController(),
)
