/*
 * Shares one listener register through composition and lets a composable add a key-event handler
 * under a string key while it stays in composition.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier

/**
 * Used when no provider supplies a register further up the tree.
 */
val LocalKeyCodeProvider = compositionLocalOf { KeyCodeLocalRegister() }

@Composable
fun Modifier.registerKeyCodeHandler(
    key: String,
    onKeyCode: (KeyEvent) -> Boolean
): Modifier {

    val keyCodeLocal = LocalKeyCodeProvider.current

    // Keyed on key alone: a changed key removes the old entry and adds the new one.
    DisposableEffect(key) {
        keyCodeLocal.mappedStrings[key] = OnKeyCodeListener(onKeyCode)

        onDispose {
            keyCodeLocal.mappedStrings.remove(key)
        }
    }

    // Registration is a side effect, so the modifier is returned unchanged.
    return this
}
