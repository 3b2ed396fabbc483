/*
 * Follows a Context's chain of ContextWrapper base contexts and returns the first LifecycleOwner
 * found, or null when the chain ends without one.
 */
package io.gallero.sdk.util.view

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.LifecycleOwner

fun Context.unwrapLifecycleOwner(): LifecycleOwner? = when(this) {
    is LifecycleOwner ->
        this
    is ContextWrapper ->
        baseContext.unwrapLifecycleOwner()
    else ->
        null
}
