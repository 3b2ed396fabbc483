package io.gallero.sdk.barcode

class BarcodeExtensionsFilter : BarcodeFilter() {
  /**
   * Filter returns `false` if the given barcode has the EAN-8, EAN-13, UPC-A or UPC-E format and has no extension,
   * otherwise `true`.
   */
  override fun acceptsBarcode(barcode: BarcodeItem): Boolean = if (barcode.format == BarcodeFormat.EAN_13 || barcode.format == BarcodeFormat.EAN_8 ||
      barcode.format == BarcodeFormat.UPC_A || barcode.format == BarcodeFormat.UPC_E) {
      // Any non-empty extension string counts as an extension.
      barcode.upcEanExtension.isNotEmpty()
    } else {
      // Other formats pass regardless of extension.
      true
    }
}
