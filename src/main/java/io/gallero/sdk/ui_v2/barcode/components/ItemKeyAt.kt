/*
 * Turns a per-item key function into a lookup by index into items.
 */
package io.gallero.sdk.ui_v2.barcode.components

private class ItemKeyAt(
    val key: (Any?) -> Any,
    val items: List<*>
): (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
