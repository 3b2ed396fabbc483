/*
 * Draws a nullable bitmap as a full-size image inside an animated-visibility scope, so fade
 * transitions set by the caller apply to it.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap

@Composable
internal fun AnimatedVisibilityScope.AnimatedBitmapContent(image: Bitmap?)  {
    // A null bitmap draws nothing rather than an empty image.
    image?.asImageBitmap()
        ?.let { bitmap ->
            Image(
                bitmap = bitmap,
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        }
}
