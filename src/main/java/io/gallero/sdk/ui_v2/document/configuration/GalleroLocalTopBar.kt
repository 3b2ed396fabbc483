/*
 * Holds the settings for a top bar: a title, an optional cancel button with its icon, a bar color,
 * and composable action content laid out in a row.
 */
package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

/**
 * Title, cancel button and icon are lambdas, so each is produced only when called; by default
 * there is no cancel button, the icon is a back arrow and there are no actions.
 */
data class GalleroLocalTopBar(
    val title: () -> StyledText = { StyledText(false, "") },
    val cancelButton: () -> ButtonConfiguration? = { null },
    val cancelButtonIcon: () -> ImageVector = { Icons.AutoMirrored.Filled.ArrowBack },
    val color: GalleroColor = GalleroColor("?sbColorPrimary"),
    val actions: @Composable RowScope.() -> Unit = {}
)
