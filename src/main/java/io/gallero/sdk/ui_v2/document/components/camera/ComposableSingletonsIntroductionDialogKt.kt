/*
 * Holds two reusable composable lambdas: a full-width 16dp spacer for lazy-list items, and a
 * preview that shows the camera introduction dialog with sample state.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.document.configuration.IntroductionScreenConfiguration

/**
 * Cached composable lambdas used by the introduction dialog.
 */
internal object ComposableSingletonsIntroductionDialogKt {
  /**
   * As a LazyItemScope extension, it can only be invoked inside a lazy-list item. It is a var, so
   * it can be reassigned.
   */
  var spacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(16.dp).fillMaxWidth()) }

  /**
   * remember keeps the front-photo flag, starting at true, across recompositions. The
   * configuration is rebuilt on every composition and its title text is replaced before the dialog
   * is shown with an empty trailing callback.
   */
  var introductionDialogPreview: @Composable () -> Unit = {
    val hasFrontPhoto = remember { mutableStateOf(true) }
    val text = IntroductionScreenConfiguration()
    text.title.text = "LOOOOOOTEXT"
    CameraIntroductionDialog(hasFrontPhoto, text) {
    }
  }
}
