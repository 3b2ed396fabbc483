/*
 * Wraps preview content in a GalleroTheme built from a palette and a string map, and supplies a
 * fixed red color that can only be read while Compose runs in inspection mode.
 */
package io.gallero.sdk.ui_v2.common.utils

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalInspectionMode
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroStrings
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme

/**
 * Provides a GalleroTheme so previewed content can read LocalGalleroTheme; palette may be null.
 */
@Composable
fun GalleroPreview(
    palette: Palette? = Palette(),
    mappedStrings: Map<String, String>,
    content: @Composable () -> Unit
) {
    // A null palette falls back to a default Palette(), so content reading LocalGalleroTheme gets
    // a theme with both palette and strings set.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = palette ?: Palette(),
            strings = GalleroStrings(mappedStrings)
        )
    ) {
        content()
    }
}

private val galleroRedColor = GalleroColor("#C8193C", false)

@SuppressLint("ComposableNaming")
@Composable
fun GalleroRed(): GalleroColor {
    val isInsideAndroidStudioFlag = LocalInspectionMode.current
    // Outside inspection mode this throws, so any running screen that reads this color fails as
    // soon as it composes.
    if (isInsideAndroidStudioFlag.not()) {
        throw IllegalStateException("GalleroRed should only be used in preview or in Gallero SDK internal demo!!!")
    }
    return galleroRedColor
}

private fun noop() {}
