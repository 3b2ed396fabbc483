package io.gallero.sdk.ui_v2.common.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetDefaults
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * A customizable modal bottom sheet dialog.
 *
 * This composable displays a `ModalBottomSheet` with a drag handle and configurable appearance.
 * It animates the appearance based on the `showDialog` state and calls `onDismiss` when the sheet is dismissed.
 *
 * @param showDialog A boolean indicating whether the bottom sheet dialog should be shown.
 * @param lockState If true, prevents the bottom sheet from being dismissed by user gestures.
 * @param skipPartiallyExpanded If true, the bottom sheet will not have a partially expanded state.
 * @param sheetShape The shape of the bottom sheet's container.
 * @param windowInsets Defines the padding for system bars.
 * @param sheetMaxWidth The maximum width of the sheet.
 * @param scrimColor The color of the background scrim when the sheet is open.
 * @param sheetColor The background color of the bottom sheet.
 * @param onDismiss Lambda to be invoked when the sheet is dismissed.
 * @param content The composable content to be displayed inside the bottom sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GalleroModalBottomSheetDialog(
    showDialog: Boolean,
    lockState: Boolean = false,
    skipPartiallyExpanded: Boolean = true,
    sheetShape: Shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
    windowInsets: WindowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
    sheetMaxWidth: Dp = 500.dp,
    scrimColor: Color = Color.Black.copy(alpha = 0.5f),
    sheetColor: Color = Color.White,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Returning false rejects every requested sheet value, so a locked sheet refuses
    // gesture-driven state changes.
    val currentLockState = rememberUpdatedState(lockState)
    val confirmValueChange = remember { { state: SheetValue -> currentLockState.value.not() } }
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = skipPartiallyExpanded,
        confirmValueChange = confirmValueChange,
    )
    val scope = rememberCoroutineScope()
    val animateToDismiss: () -> Unit = {
        if (confirmValueChange(SheetValue.Hidden) && sheetState.currentValue != SheetValue.Hidden) {
            scope.launch {
                sheetState.hide()
            }.invokeOnCompletion {
                // This also runs when the hide is cancelled, so onDismiss fires only if the sheet
                // really ended up invisible.
                if (!sheetState.isVisible) {
                    onDismiss()
                }
            }
        }
    }
    // Keyed on showDialog, so each toggle cancels the running effect. A show() or hide() cut off
    // that way throws CancellationException, which is swallowed here.
    LaunchedEffect(showDialog) {
        // An interrupted show/hide animation is ignored
        try {
            if (showDialog) {
                sheetState.show()
            } else {
                animateToDismiss()
            }
        } catch (e: CancellationException) {
        }
    }
    BoxWithConstraints {
        // Keeps the sheet below the status bar. For example, 800dp of height minus a 24dp top
        // inset gives a 776dp limit.
        val dialogMaxHeight: Dp = maxHeight - WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
        AnimatedVisibility(
            visible = showDialog
        ) {
            // Scrim taps and back presses call onDismiss directly rather than going through
            // animateToDismiss.
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                modifier = Modifier.wrapContentHeight(),
                sheetState = sheetState,
                sheetMaxWidth = sheetMaxWidth,
                shape = sheetShape,
                containerColor = sheetColor,
                scrimColor = scrimColor,
                dragHandle = { /* Disable drag handle */ },
                contentWindowInsets = { windowInsets },
                properties = ModalBottomSheetDefaults.properties,
            ) {
                // Content is at least 1dp tall and never exceeds dialogMaxHeight.
                Column(
                    modifier = Modifier
                        .wrapContentHeight()
                        .sizeIn(
                            minHeight = 1.dp,
                            maxHeight = dialogMaxHeight,
                        )
                ) {
                    content()
                }
            }
        }
    }
}

/**
 * A full-width row that holds a centred BottomSheetHandle.
 */
@Composable
fun BottomSheetRow(
    color: Color = paletteColor { sbColorOutline }
) {
    // A 14dp row around the 4dp handle leaves 5dp above and 5dp below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(14.dp),
        contentAlignment = Alignment.Center
    ) {
        BottomSheetHandle(color = color)
    }
}

/**
 * A handle for a bottom sheet, typically used to indicate that the sheet can be dragged.
 *
 * @param color The color of the handle. Defaults to a color from the theme's palette.
 */
@Composable
fun BottomSheetHandle(
    color: Color = paletteColor { sbColorOutline }
) {
    Surface(
        modifier = Modifier
            .height(4.dp)
            .width(33.dp),
        shape = RoundedCornerShape(2.dp),
        color = color
    ) { }
}
