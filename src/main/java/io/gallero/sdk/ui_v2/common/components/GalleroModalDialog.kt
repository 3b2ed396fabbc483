/*
 * Shows a modal dialog over a dimming scrim. GalleroDialogWrapper turns a nullable handler into
 * arguments for GalleroModalDialog: a null handler hides the dialog, and a non-null one shows a
 * GalleroAlert built from its config and click callbacks. GalleroModalDialog fades the whole layer
 * in and out. It draws the scrim beneath a rounded Surface whose width is capped, and sends scrim
 * taps to the dismiss callback unless it is locked. Scrim paints a full-screen rectangle whose
 * alpha follows visibility.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.theme.paletteColor

@Composable
fun GalleroDialogWrapper(
    modifier: Modifier = Modifier,
    handler: GalleroDialogHandler?,
) {
    val alignment = handler?.dialogAlignment ?: Alignment.Center
    // Visibility depends only on whether a handler is present; the alert content is composed only
    // while the handler is non-null.
    val visible = handler != null
    val locked = handler?.shouldLock ?: false
    // Falls back to Color.Unspecified when the config gives no sheet color.
    val background = handler?.config?.sheetColor?.colorOrPalette() ?: Color.Unspecified
    // Falls back to black, so this wrapper always passes a specified scrim color and the scrim is
    // drawn.
    val overlay = handler?.config?.modalOverlayColor?.colorOrPalette() ?: Color.Black
    val textColor = handler?.config?.title?.color?.colorOrPalette() ?: Color.Black
    GalleroModalDialog(
        modifier = modifier,
        dialogAlignment = alignment,
        dialogVisible = visible,
        lockState = locked,
        background = background,
        scrimColor = overlay,
        contentColor = textColor,
        onDismissClick = handler?.cancelButtonClick ?: {},
        content = {
            if (handler != null) {
                GalleroAlert(
                    config = handler.config,
                    okClick = handler.okButtonClick,
                    actionClick = handler.actionButtonClick,
                    cancelClick = handler.cancelButtonClick,
                )
            }
        },
    )
}

@Composable
fun GalleroModalDialog(
    modifier: Modifier = Modifier,
    dialogAlignment: Alignment = Alignment.Center,
    dialogVisible: Boolean,
    lockState: Boolean = false,
    background: Color = paletteColor { sbColorSurface },
    scrimColor: Color = paletteColor { sbColorModalOverlay },
    contentColor: Color = paletteColor { sbColorOnSurface },
    onDismissClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Enter and exit both fade over 250 ms, while the scrim also animates its own alpha with the
    // default tween.
    AnimatedVisibility(
        visible = dialogVisible,
        enter = fadeIn(animationSpec = tween(250)),
        exit = fadeOut(animationSpec = tween(250)),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .semantics {
                    // Marks the scrim and dialog layers as one group for accessibility traversal
                    // order.
                    isTraversalGroup = true
                }
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Composed first, so the scrim sits beneath the dialog layer declared after it.
                Scrim(
                    color = scrimColor,
                    onDismiss = {
                        if(!lockState)
                            onDismissClick()
                    },
                    visible = dialogVisible,
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .galleroSystemBar()
                    .semantics {
                        // The dismiss accessibility action only returns true; it does not call
                        // onDismissClick or check lockState.
                        dismiss {
                            true
                        }
                    }
            ) {
                // The caller's modifier is applied here, to the dialog box rather than the
                // full-screen layers. The box is capped at 500 dp wide and placed by
                // dialogAlignment.
                Box(
                    modifier = modifier
                        .sizeIn(maxWidth = 500.dp)
                        .align(dialogAlignment)
                ){
                    Surface(
                        modifier = Modifier,
                        shape = RoundedCornerShape(8.dp),
                        color = background,
                        contentColor = contentColor,
                        elevation = 4.dp,
                    ) {
                        content()
                    }

                }

            }
        }
    }
}

@Composable
private fun Scrim(
    color: Color,
    onDismiss: () -> Unit,
    visible: Boolean,
) {
    // An unspecified color skips the scrim entirely, so there is also no tap-to-dismiss area.
    if (color != Color.Unspecified) {
        // Animates from 0 to 1 when shown and back to 0 when hidden.
        val alpha by animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween()
        )
        // Tap detection is attached only while visible, so taps during the fade-out cannot trigger
        // dismissal.
        val dismissModifier = if (visible) {
            // Keyed on onDismiss, so the gesture detector restarts whenever a different callback
            // instance is passed.
            Modifier.pointerInput(onDismiss) {
                detectTapGestures { onDismiss() }
            }
        } else {
            Modifier
        }
        Canvas(
            Modifier
                .fillMaxSize()
                .then(dismissModifier)
        ) {
            // The animated alpha is applied on top of the color's own alpha.
            drawRect(color = color, alpha = alpha)
        }
    }
}
