/*
 * Decides whether a scanned barcode joins a result list: it must pass the overridable
 * acceptsBarcode and must not match an added item's format, raw bytes and extension.
 */
package io.gallero.sdk.barcode

open class BarcodeFilter : IBarcodeFilter {
  override fun shouldAdd(barcode: BarcodeItem, addedBarcodes: List<BarcodeItem>): Boolean = if (acceptsBarcode(barcode)) {
      addedBarcodes.none {
        it.format == barcode.format
            && it.rawBytes.contentEquals(barcode.rawBytes)
            && it.upcEanExtension == barcode.upcEanExtension
      }
    } else {
      false
    }
  override fun acceptsBarcode(barcode: BarcodeItem): Boolean = true
}
