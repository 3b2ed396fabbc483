/*
 * Replaces a configuration's format list with one common configuration holding the given formats.
 * create builds from default() and sets the document options, while setBarcodeFormats mutates the
 * receiver in place, dropping any other format configurations it held.
 */
@file:JvmName("BarcodeScannerConfigurationKt")

package io.gallero.sdk.barcode

/**
 * Omitted arguments take values from freshly built defaults on each call.
 */
fun BarcodeScannerConfiguration.Companion.create(
    barcodeFormats: List<BarcodeFormat> = BarcodeFormatCommonConfiguration.default().formats,
    extractedDocumentFormats: List<BarcodeDocumentFormat> = BarcodeScannerConfiguration.default().extractedDocumentFormats,
    onlyAcceptDocuments: Boolean = BarcodeScannerConfiguration.default().onlyAcceptDocuments
): BarcodeScannerConfiguration {
    val config = default()
    val commonConfig = BarcodeFormatCommonConfiguration.default()
    // copy keeps the common configuration's other defaults and replaces only formats.
    config.barcodeFormatConfigurations = listOf(commonConfig.copy(formats = barcodeFormats))
    config.extractedDocumentFormats = extractedDocumentFormats
    config.onlyAcceptDocuments = onlyAcceptDocuments
    return config
}

fun BarcodeScannerConfiguration.setBarcodeFormats(barcodeFormats: List<BarcodeFormat> = BarcodeFormatCommonConfiguration.default().formats) {
    val commonConfig = BarcodeFormatCommonConfiguration.default()
    barcodeFormatConfigurations = listOf(commonConfig.copy(formats = barcodeFormats))
}
