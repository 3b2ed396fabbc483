/*
 * Holds an alert dialog's config with its screen alignment, lock flag and button callbacks;
 * callbacks left unset do nothing and placement defaults to bottom center.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.Alignment

import io.gallero.sdk.ui_v2.common.GalleroAlertDialog

data class GalleroDialogHandler(
    val config: GalleroAlertDialog,
    val dialogAlignment: Alignment = Alignment.BottomCenter,
    val shouldLock: Boolean = false,
    val okButtonClick: () -> Unit = {},
    val actionButtonClick: () -> Unit = {},
    val cancelButtonClick: () -> Unit = {},
)
