/*
 * Runs sheetContent inside a ColumnScope, so its items stack vertically and can use column
 * modifiers like weight.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Lays out the bottom-sheet content in a full-width [Column].
 */
@Composable
fun SheetColumn(sheetContent: @Composable ColumnScope.() -> Unit) {
    // Only the column fills the width; children keep their own widths.
    Column(modifier = Modifier.fillMaxWidth()) { sheetContent() }
}
