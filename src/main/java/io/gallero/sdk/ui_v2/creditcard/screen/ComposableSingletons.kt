/*
 * Holds a shared composable lambda that draws the animated card drawable inside a
 * BoxWithConstraints scope.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.creditcard.R

internal object ComposableSingletons {
    /**
     * The image fills the available width and keeps a width-to-height ratio of 1.6, so a width of
     * 320 px gives a height of 200 px.
     */
    val cardImageLambda: @Composable BoxWithConstraintsScope.() -> Unit = {
        val maxPictureWidth = constraints.maxWidth
        Image(
            modifier = Modifier
                .aspectRatio(1.6f)
                .fillMaxWidth(),
            painter = painterResource(id = R.drawable.animated_card),
            contentDescription = "credit card",
        )
    }
}
