/*
 * Compose modifiers: one holds the screen-on window flag while the element stays composed, the
 * other adds clicks without a ripple.
 */
package io.gallero.sdk.ui_v2.common.utils

import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalContext

fun Modifier.keepScreenOn(enabled: Boolean): Modifier = composed {
    if (enabled) {
        // When the context is not an Activity, the cast yields null and the flag is never touched.
        val activity = LocalContext.current as? Activity
        activity?.run {
            LaunchedEffect(Unit) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // This pairs with the add above: the flag clears when the element leaves composition
            // or enabled turns false.
            DisposableEffect(Unit) {
                onDispose {
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }
    this
}

fun Modifier.noRippleClickable(
    onClick: () -> Unit = {}
): Modifier = composed {
    // Remembered so one interaction source survives recompositions; indication null removes the
    // ripple.
    val interactionSource = remember { MutableInteractionSource() }
    clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = { onClick() }
    )
}
