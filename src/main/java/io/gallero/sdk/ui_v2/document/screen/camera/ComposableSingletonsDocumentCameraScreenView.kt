/*
 * Holds two shared composable lambdas, each with an empty body that emits no UI.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.Composable

internal object ComposableSingletonsDocumentCameraScreenViewKt {
  public val lambda1: @Composable () -> Unit = {
  }

  public val lambda2: @Composable () -> Unit = {
  }
}
