/*
 * Holds string-keyed key-event listeners and offers each incoming event to them.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent

class KeyCodeLocalRegister(val mappedStrings: MutableMap<String, OnKeyCodeListener> = mutableMapOf()) {

    fun onKeyCode(keyEvent: KeyEvent): Boolean {
        // Stops at the first listener that returns true, in map iteration order; an empty map
        // returns false.
        return mappedStrings.any { it.value.onKeyCode(keyEvent) }
    }
}
