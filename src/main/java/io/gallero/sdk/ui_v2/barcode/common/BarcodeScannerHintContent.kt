/*
 * Shows the scanning hint pinned to the top center of a full-size box. It is shown only while the
 * configured viewfinder is visible. With the viewfinder hidden, this content draws nothing.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration

internal class BarcodeScannerHintContent(
  private val configuration: BarcodeScannerScreenConfiguration
) : @Composable () -> Unit {

  @Composable
  override fun invoke() {
    // The hint is tied to viewfinder visibility rather than to a setting of its own.
    if (configuration.viewFinder.visible) {
      Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Hint(
          modifier = Modifier.wrapContentHeight(),
          configuration = configuration
        )
      }
    }
  }
}
