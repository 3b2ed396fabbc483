package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * The view model of the screen's previews (PreviewSingleMode): the given scanner, no sound and no
 * camera flash.
 */
internal class StubTextPatternViewModel(
    screenConfig: TextPatternScannerScreenConfiguration,
    scanner: TextPatternScanner,
) : BaseTextPatternViewModel(
    configuration = screenConfig,
    textPatternScanner = scanner,
    dispatcher = Dispatchers.Default,
    initialPreviewEnabled = false,
    beeper = StubSoundController(),
)
