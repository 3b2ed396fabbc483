/*
 * Wraps a key-event callback whose default handles nothing and returns false.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent

class OnKeyCodeListener(val onKeyCode: (KeyEvent) -> Boolean = { false})
