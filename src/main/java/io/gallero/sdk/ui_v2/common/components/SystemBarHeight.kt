package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * The status bar's insets: GalleroScaffold places its sheet below the status bar by their top.
 */
@Composable
fun GalleroSystemBarHeight(): PaddingValues = WindowInsets.statusBars.asPaddingValues()

/** The heights of the status bar and the navigation bar. */
class SystemBarInsets(val statusBarHeight: Dp, val navigationBarHeight: Dp)

@Composable
fun systemBarInsets(): SystemBarInsets = SystemBarInsets(
    statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
    navigationBarHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
)
