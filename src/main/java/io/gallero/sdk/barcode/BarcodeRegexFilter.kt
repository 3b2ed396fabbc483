/*
 * Accepts a barcode when the pattern, compiled once at construction, matches any substring of the
 * barcode's text joined with its extension; an invalid pattern fails at construction.
 */
package io.gallero.sdk.barcode

import kotlin.text.Regex

class BarcodeRegexFilter(regex: String) : BarcodeFilter() {
    private val regex: Regex = Regex(regex)
    override fun acceptsBarcode(barcode: BarcodeItem): Boolean =
        regex.find("${barcode.getTextWithExtension()}") != null
}
