/*
 * Fills the full width with an empty Spacer as tall as the navigation bar height from
 * systemBarInsets.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun NavBarSpacer() {
    val navBarHeight = systemBarInsets().navigationBarHeight
    Spacer(Modifier.height(navBarHeight).fillMaxWidth())
}
