package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * The view model of the screen's previews (ComposableSingletons): the given scanner, no sound and
 * no camera flash.
 */
internal class StubMrzViewModel(
    configuration: MrzScannerScreenConfiguration,
    mrzScanner: MrzScanner,
) : BaseMrzViewModel(
    configuration = configuration,
    nativeConfiguration = MrzNativeConfiguration(),
    mrzScanner = mrzScanner,
    dispatcher = Dispatchers.Default,
    useHybridAutofocus = false,
    beeper = StubSoundController(),
)
