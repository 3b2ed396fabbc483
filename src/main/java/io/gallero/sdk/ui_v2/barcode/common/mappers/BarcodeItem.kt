package io.gallero.sdk.ui_v2.barcode.common.mappers

import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormatAustraliaPostConfiguration
import io.gallero.sdk.barcode.BarcodeFormatCode11Configuration
import io.gallero.sdk.barcode.BarcodeFormatCode2Of5Configuration
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeFormatMsiPlesseyConfiguration
import io.gallero.sdk.barcode.BarcodeFormatUpcEanConfiguration
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.UpcEanExtensionBehavior
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiItemInternal
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult

/**
 * countByField becomes the item's count; the barcode is passed through unchanged.
 */
internal fun BarcodeItem.toV2(countByField: Int): BarcodeScannerUiItem = BarcodeScannerUiItem(this, countByField)

/**
 * The common format config always goes first. Format-specific configs follow only for formats
 * listed in barcodeFormats, so an empty list yields the common config alone.
 */
internal fun io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerConfiguration.toSdk(): BarcodeScannerConfiguration {
    val configList: MutableList<BarcodeFormatCommonConfiguration> = mutableListOf()

    // addQualityString is always true here, regardless of the UI configuration. An empty
    // barcodeFormats falls back to the default format list instead of enabling nothing.
    configList.add(
        BarcodeFormatCommonConfiguration.default().copy(
            barcodesRegexFilter = barcodesRegexFilter,
            minimumSizeScore = minimumSizeScore,
            minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
            stripCheckDigits = stripCheckDigits,
            minimumTextLength = minimumTextLength,
            maximumTextLength = maximumTextLength,
            gs1Handling = gs1Handling,
            addQualityString = true,
            formats = barcodeFormats.ifEmpty { BarcodeFormatCommonConfiguration.default().formats }
        )
    )

    // Only the regex filter and customer format are passed; the size, quiet-zone and text-length
    // limits are not set here.
    if (barcodeFormats.contains(BarcodeFormat.AUSTRALIA_POST)) {
        configList.add(
            BarcodeFormatAustraliaPostConfiguration(
                barcodesRegexFilter = barcodesRegexFilter,
                customerFormat = australiaPostCustomerFormat
            )
        )
    }

    if (barcodeFormats.contains(BarcodeFormat.MSI_PLESSEY)) {
        configList.add(
            BarcodeFormatMsiPlesseyConfiguration(
                barcodesRegexFilter = barcodesRegexFilter,
                minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
                minimumSizeScore = minimumSizeScore,
                stripCheckDigits = stripCheckDigits,
                minimumTextLength = minimumTextLength,
                maximumTextLength = maximumTextLength,
                checksumAlgorithms = listOf(msiPlesseyChecksumAlgorithm)
            )
        )
    }

    if (barcodeFormats.contains(BarcodeFormat.CODE_11)) {
        configList.add(
            BarcodeFormatCode11Configuration(
                barcodesRegexFilter = barcodesRegexFilter,
                minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
                minimumSizeScore = minimumSizeScore,
                stripCheckDigits = stripCheckDigits,
                minimumTextLength = minimumTextLength,
                maximumTextLength = maximumTextLength,
                withChecksum = useCode11Checksum,
            )
        )
    }

    // One config covers all three 2-of-5 variants, and each allow flag mirrors the selection. For
    // example, listing only CODE_25 gives allowCode25 true and the other two false.
    // useIATA2OF5Checksum applies to every variant.
    if (barcodeFormats.contains(BarcodeFormat.IATA_2_OF_5) ||
        barcodeFormats.contains(BarcodeFormat.INDUSTRIAL_2_OF_5) ||
        barcodeFormats.contains(BarcodeFormat.CODE_25)
    ) {
        configList.add(
            BarcodeFormatCode2Of5Configuration(
                barcodesRegexFilter = barcodesRegexFilter,
                minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
                minimumSizeScore = minimumSizeScore,
                stripCheckDigits = stripCheckDigits,
                minimumTextLength = minimumTextLength,
                maximumTextLength = maximumTextLength,
                allowCode25 = barcodeFormats.contains(BarcodeFormat.CODE_25),
                allowIATA = barcodeFormats.contains(BarcodeFormat.IATA_2_OF_5),
                allowIndustrial = barcodeFormats.contains(BarcodeFormat.INDUSTRIAL_2_OF_5),
                withChecksum = useIATA2OF5Checksum,
            )
        )
    }

    // This is added only when extensions is not ALLOW_ANY and at least one UPC/EAN format is
    // listed; with ALLOW_ANY no separate UPC/EAN config is sent. Only the format flags and
    // extensions are set.
    if (extensions != UpcEanExtensionBehavior.ALLOW_ANY &&
        (barcodeFormats.contains(BarcodeFormat.UPC_A) || barcodeFormats.contains(BarcodeFormat.UPC_E) ||
                barcodeFormats.contains(BarcodeFormat.EAN_13) || barcodeFormats.contains(BarcodeFormat.EAN_8))
    ) {
        configList.add(
            BarcodeFormatUpcEanConfiguration(
                allowUPCA = barcodeFormats.contains(BarcodeFormat.UPC_A),
                allowUPCE = barcodeFormats.contains(BarcodeFormat.UPC_E),
                allowEAN13 = barcodeFormats.contains(BarcodeFormat.EAN_13),
                allowEAN8 = barcodeFormats.contains(BarcodeFormat.EAN_8),
                extensions = extensions
            )
        )
    }

    // Starts from the defaults and overwrites only these four fields, so every other scanner
    // setting keeps its default value.
    return BarcodeScannerConfiguration.default().also {
        it.barcodeFormatConfigurations = configList
        it.extractedDocumentFormats = extractedDocumentFormats
        it.onlyAcceptDocuments = onlyAcceptDocuments
        it.returnBarcodeImage = returnBarcodeImage
    }
}

internal fun BarcodeScannerUiItem.toInternal(): BarcodeScannerUiItemInternal = BarcodeScannerUiItemInternal(barcode, count)

internal fun BarcodeScannerUiResultInternal.toV2(): BarcodeScannerUiResult = BarcodeScannerUiResult(items.map { it.toV2() })

internal fun BarcodeScannerUiItemInternal.toV2(): BarcodeScannerUiItem = BarcodeScannerUiItem(barcode, count)

internal fun BarcodeScannerUiResult.toInternal(): BarcodeScannerUiResultInternal = BarcodeScannerUiResultInternal(
    items = items.map { it.toInternal() }
)
