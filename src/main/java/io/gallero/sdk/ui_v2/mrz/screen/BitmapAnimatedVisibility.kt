/*
 * Fades a bitmap held in Compose state in and out. A non-null value makes it visible and draws it
 * through AnimatedBitmapContent, while null hides it.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

@Composable
internal fun BitmapAnimatedVisibility(state: State<Bitmap?>) {

    // Reading state.value here makes this composable recompose whenever the bitmap changes.
    val image = state.value

    AnimatedVisibility(
        visible = image != null,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(),
        exit = fadeOut(),
        content = {
            AnimatedBitmapContent(image)
        }
    )
}
