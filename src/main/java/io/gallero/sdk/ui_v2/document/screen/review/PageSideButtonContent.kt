/*
 * Draws the face of a side button: a single icon from a drawable resource, centred in a box that
 * fills all the space it is given, and tinted from the icon style's color.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.common.IconButton

@Composable
internal fun PageSideButtonContent(
    @DrawableRes iconDrawableRes: Int,
    iconStyle: IconButton,
    hint: String,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            painter = painterResource(iconDrawableRes),
            contentDescription = hint,
            tint = iconStyle.color.colorOrPalette(),
        )
    }
}
