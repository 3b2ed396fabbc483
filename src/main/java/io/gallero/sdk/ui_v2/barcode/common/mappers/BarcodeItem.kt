/*
 * Converts between the v2 UI barcode types and the SDK and internal types, as pure functions with
 * no shared state. The main path is toSdk, which turns a v2 scanner configuration into an SDK
 * BarcodeScannerConfiguration. It always adds one common format configuration, then adds a
 * format-specific configuration only for families whose formats are selected. The item and result
 * converters copy barcode and count one to one. List converters map item by item, so order and
 * size are kept in both directions.
 */
package io.gallero.sdk.ui_v2.barcode.common.mappers

import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormatAustraliaPostConfiguration
import io.gallero.sdk.barcode.BarcodeFormatCode11Configuration
import io.gallero.sdk.barcode.BarcodeFormatCode2Of5Configuration
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeFormatConfigurationBase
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
 * The count comes from the caller rather than from the item, so the same BarcodeItem can be
 * wrapped with different counts.
 */
internal fun BarcodeItem.toV2(countByField: Int): BarcodeScannerUiItem = BarcodeScannerUiItem(this, countByField)

internal fun io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerConfiguration.toSdk(): BarcodeScannerConfiguration {
    // The list is built in a fixed order: the common entry first, then Australia Post, MSI
    // Plessey, Code 11, Code 2 of 5 and UPC/EAN, each only when its condition holds.
    val configList: MutableList<BarcodeFormatConfigurationBase> = mutableListOf()

    // An empty barcodeFormats falls back to the default format list instead of enabling nothing.
    configList.add(
        BarcodeFormatCommonConfiguration.default().copy(
            regexFilter = barcodesRegexFilter,
            minimumSizeScore = minimumSizeScore,
            minimum1DQuietZoneSize = minimum1DBarcodesQuietZone,
            stripCheckDigits = stripCheckDigits,
            minimumTextLength = minimumTextLength,
            maximumTextLength = maximumTextLength,
            gs1Handling = gs1Handling,
            formats = barcodeFormats.ifEmpty { BarcodeFormatCommonConfiguration.default().formats }
        )
    )

    // This check and the ones below read barcodeFormats itself, not the fallback list, so an empty
    // selection yields only the common configuration.
    if (barcodeFormats.contains(BarcodeFormat.AUSTRALIA_POST)) {
        configList.add(
            BarcodeFormatAustraliaPostConfiguration(
                regexFilter = barcodesRegexFilter,
                australiaPostCustomerFormat = australiaPostCustomerFormat
            )
        )
    }

    // The single chosen checksum algorithm is wrapped in a one-element list, since the SDK
    // configuration takes a list.
    if (barcodeFormats.contains(BarcodeFormat.MSI_PLESSEY)) {
        configList.add(
            BarcodeFormatMsiPlesseyConfiguration(
                regexFilter = barcodesRegexFilter,
                minimum1DQuietZoneSize = minimum1DBarcodesQuietZone,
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
                regexFilter = barcodesRegexFilter,
                minimum1DQuietZoneSize = minimum1DBarcodesQuietZone,
                minimumSizeScore = minimumSizeScore,
                stripCheckDigits = stripCheckDigits,
                minimumTextLength = minimumTextLength,
                maximumTextLength = maximumTextLength,
                checksum = useCode11Checksum,
            )
        )
    }

    // One Code 2 of 5 configuration covers three formats. It is added once if any of them is
    // selected, and its flags say which variants are on. For example, selecting only CODE_25 gives
    // code25 = true, iata2of5 = false and industrial2of5 = false.
    if (barcodeFormats.contains(BarcodeFormat.IATA_2_OF_5) ||
        barcodeFormats.contains(BarcodeFormat.INDUSTRIAL_2_OF_5) ||
        barcodeFormats.contains(BarcodeFormat.CODE_25)
    ) {
        configList.add(
            BarcodeFormatCode2Of5Configuration(
                regexFilter = barcodesRegexFilter,
                minimum1DQuietZoneSize = minimum1DBarcodesQuietZone,
                minimumSizeScore = minimumSizeScore,
                stripCheckDigits = stripCheckDigits,
                minimumTextLength = minimumTextLength,
                maximumTextLength = maximumTextLength,
                code25 = barcodeFormats.contains(BarcodeFormat.CODE_25),
                iata2of5 = barcodeFormats.contains(BarcodeFormat.IATA_2_OF_5),
                industrial2of5 = barcodeFormats.contains(BarcodeFormat.INDUSTRIAL_2_OF_5),
                useIATA2OF5Checksum = useIATA2OF5Checksum,
            )
        )
    }

    // Both conditions must hold. With extensions set to ALLOW_ANY, no UPC/EAN entry is added even
    // if all four formats are selected. Otherwise one entry is added, whose flags mirror which of
    // UPC A, UPC E, EAN 13 and EAN 8 were selected.
    if (extensions != UpcEanExtensionBehavior.ALLOW_ANY &&
        (barcodeFormats.contains(BarcodeFormat.UPC_A) || barcodeFormats.contains(BarcodeFormat.UPC_E) ||
                barcodeFormats.contains(BarcodeFormat.EAN_13) || barcodeFormats.contains(BarcodeFormat.EAN_8))
    ) {
        configList.add(
            BarcodeFormatUpcEanConfiguration(
                upca = barcodeFormats.contains(BarcodeFormat.UPC_A),
                upce = barcodeFormats.contains(BarcodeFormat.UPC_E),
                ean13 = barcodeFormats.contains(BarcodeFormat.EAN_13),
                ean8 = barcodeFormats.contains(BarcodeFormat.EAN_8),
                extensions = extensions
            )
        )
    }

    // Starts from the SDK default and replaces its format configuration list wholesale, then sets
    // the three document and image options. All other fields keep the values the default gives
    // them.
    return BarcodeScannerConfiguration.default().also {
        it.barcodeFormatConfigurations = configList
        it.extractedDocumentFormats = extractedDocumentFormats
        it.onlyAcceptDocuments = onlyAcceptDocuments
        it.returnBarcodeImage = returnBarcodeImage
    }
}

/**
 * Barcode and count are carried over unchanged, so this and the matching toV2 undo each other.
 */
internal fun BarcodeScannerUiItem.toInternal(): BarcodeScannerUiItemInternal = BarcodeScannerUiItemInternal(barcode, count)

/**
 * Items are mapped element by element, keeping their order and count.
 */
internal fun BarcodeScannerUiResultInternal.toV2(): BarcodeScannerUiResult = BarcodeScannerUiResult(items.map { it.toV2() })

internal fun BarcodeScannerUiItemInternal.toV2(): BarcodeScannerUiItem = BarcodeScannerUiItem(barcode, count)

internal fun BarcodeScannerUiResult.toInternal(): BarcodeScannerUiResultInternal = BarcodeScannerUiResultInternal(
    items = items.map { it.toInternal() }
)
