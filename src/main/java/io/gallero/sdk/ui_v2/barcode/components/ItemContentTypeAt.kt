/*
 * Turns a per-item contentType function into a lookup by index into items.
 */
package io.gallero.sdk.ui_v2.barcode.components

private class ItemContentTypeAt(
    val contentType: (Any?) -> Any?,
    val items: List<*>
): (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
