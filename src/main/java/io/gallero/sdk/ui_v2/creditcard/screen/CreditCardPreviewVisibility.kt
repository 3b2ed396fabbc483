/*
 * Fades a full-size preview image in when the bitmap state turns non-null, and out when it turns
 * null again. Drawing is left to CreditCardPreviewImageContent.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

@Composable
private fun showCreditCardPreviewVisibility(bitmap: State<Bitmap?>) {
    // The state is read once, so the visibility check and the image both use the same snapshot.
    // The read also makes this composable recompose whenever the bitmap changes.
    val value = bitmap.value
    AnimatedVisibility(
        modifier = Modifier.fillMaxSize(),
        visible = value != null,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        CreditCardPreviewImageContent(value).apply { invoke() }
    }
}

internal class CreditCardPreviewVisibility(
    private val bitmap: State<Bitmap?>,
) {
    @Composable
    operator fun invoke() {
        showCreditCardPreviewVisibility(bitmap)
    }
}
