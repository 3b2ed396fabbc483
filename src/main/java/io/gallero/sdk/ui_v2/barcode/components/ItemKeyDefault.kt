/*
 * Key function that returns null for every item, whatever its input.
 */
package io.gallero.sdk.ui_v2.barcode.components

private object ItemKeyDefault : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
