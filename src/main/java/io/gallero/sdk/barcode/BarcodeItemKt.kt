/*
 * Builds a barcode's text followed, when non-empty, by a space and its UPC/EAN extension.
 */
@file:JvmName("BarcodeItemKt")

package io.gallero.sdk.barcode

fun BarcodeItem.getTextWithExtension(): String {
    return if (upcEanExtension.isNotEmpty()) "$text $upcEanExtension" else text
}
