/*
 * Keeps one shared composable lambda that draws CameraBottomBarHorizontal at full width and height
 * with a default CameraBottomBar.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.document.configuration.CameraBottomBar

internal object ComposableSingletonsDocumentCameraComponentsKt {
  // Bottom bar with default configuration and no-op actions
  public val lambda1: @Composable () -> Unit = {
    CameraBottomBarHorizontal(Modifier.fillMaxWidth().fillMaxHeight(), CameraBottomBar(),
        true, false, false, true, true, true, true, {
        }, {
        }, {
        }, {
        }, {
        }, 1, null, true)
  }
}
