/*
 * A function object that accepts any value by always returning true.
 */
package io.gallero.sdk.ui_v2.common.components

internal object AcceptAllSwipeableValues : (Any) -> Boolean {
    override fun invoke(value: Any): Boolean = true
}
