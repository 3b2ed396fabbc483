/*
 * Holds one composable lambda that draws CroppingContent with a default
 * CroppingScreenConfiguration, a GalleroRed color, a remembered bitmap state starting at null, a
 * new CroppingState, fixed flags and three empty callbacks, so user actions trigger nothing.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.GalleroRed
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration

/**
 * As an object, its lambda is built once and the same instance is shared by every caller.
 */
object ComposableSingletonsCroppingScreenViewKt {
    // Preview content: cropping screen with default configuration and empty callbacks
    val croppingScreenPreview: @Composable () -> Unit = {
        val config = CroppingScreenConfiguration()
        val color: GalleroColor = GalleroRed()
        val zoomState = remember { mutableStateOf<Bitmap?>(null) }
        CroppingContent(Modifier, config, color, zoomState, CroppingState(), true, true, false, {}, {}, {})
    }

}
