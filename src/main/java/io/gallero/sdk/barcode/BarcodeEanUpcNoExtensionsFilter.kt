package io.gallero.sdk.barcode

class BarcodeEanUpcNoExtensionsFilter : BarcodeFilter() {
  /**
   * Filter returns `false` if the given barcode has the EAN-8, EAN-13, UPC-A or UPC-E format and also has an extension,
   * otherwise `true`.
   */
  override fun acceptsBarcode(barcode: BarcodeItem): Boolean =
      if (barcode.format == BarcodeFormat.EAN_13 || barcode.format == BarcodeFormat.EAN_8 ||
        barcode.format == BarcodeFormat.UPC_A || barcode.format == BarcodeFormat.UPC_E) {
        // An extension is present when the text with extension differs from the plain text, so
        // equality means no extension.
        barcode.text == barcode.getTextWithExtension()
      } else {
        // Formats that cannot carry an extension always pass.
        true
      }
}
