/*
 * Draws a bitmap that fills its parent inside an AnimatedVisibility content scope. The class keeps
 * the bitmap, and its scope-extension invoke passes it to the private composable.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap

@Composable
private fun AnimatedVisibilityScope.showCreditCardPreviewImage(image: Bitmap?) {
    val imageBitmap = image?.asImageBitmap()
    // A null bitmap draws nothing, so the scope simply shows empty content.
    if (imageBitmap != null) {
        Image(imageBitmap, null, modifier = Modifier.fillMaxSize())
    }
}

internal class CreditCardPreviewImageContent(
    private val image: Bitmap?,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        showCreditCardPreviewImage(image)
    }
}
