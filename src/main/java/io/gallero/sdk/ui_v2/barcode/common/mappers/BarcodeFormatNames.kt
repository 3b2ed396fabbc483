/*
 * Turns each barcode format value into a readable label for display, using one `when` expression
 * over every constant with no `else` branch. A format constant added later without its own entry
 * stops this from compiling rather than falling back to a default label.
 */
package io.gallero.sdk.ui_v2.barcode.common.mappers

import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormat.*

fun getName(format: BarcodeFormat): String =
    when (format) {
        AZTEC -> "Aztec"
        CODABAR -> "Codabar"
        CODE_39 -> "Code 39"
        CODE_93 -> "Code 93"
        CODE_128 -> "Code 128"
        // Labels are written out per entry, not derived from the constant names, e.g. DATA_MATRIX
        // gives "Datamatrix" and QR_CODE gives "QR".
        DATA_MATRIX -> "Datamatrix"
        EAN_8 -> "EAN 8"
        EAN_13 -> "EAN 13"
        ITF -> "ITF"
        PDF_417 -> "PDF 417"
        QR_CODE -> "QR"
        DATABAR -> "Databar"
        DATABAR_EXPANDED -> "Databar Expanded"
        UPC_A -> "UPC A"
        UPC_E -> "UPC E"
        CODE_25 -> "Code 25"
        MICRO_QR_CODE -> "Micro QR"
        MSI_PLESSEY -> "MSI Plessey"
        IATA_2_OF_5 -> "IATA 2 of 5"
        INDUSTRIAL_2_OF_5 -> "Industrial 2 of 5"
        USPS_INTELLIGENT_MAIL -> "USPS Intelligent Mail"
        ROYAL_MAIL -> "Royal Mail"
        JAPAN_POST -> "Japan Post"
        ROYAL_TNT_POST -> "Royal TNT Post"
        AUSTRALIA_POST -> "Australian Post"
        DATABAR_LIMITED -> "Databar Limited"
        GS1_COMPOSITE -> "GS1 Composite"
        MICRO_PDF_417 -> "Micro PDF 417"
        MAXI_CODE -> "Maxicode"
        RMQR_CODE -> "RMQR"
        CODE_11 -> "Code 11"
        CODE_32 -> "Code 32"
        // NONE gets a label like any real format, so callers receive the text "None" for it.
        NONE -> "None"
        PHARMA_CODE -> "Pharma Code"
        PHARMA_CODE_TWO_TRACK -> "Pharma Code Two Track"
        PZN_7 -> "PZN 7"
        PZN_8 -> "PZN 8"
    }
