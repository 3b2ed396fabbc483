/*
 * Enumerates the optional asset modules that the SDK can check for, with one constant per feature
 * bundle. Each constant gives an anchor class by simple name and package, plus a factory that
 * builds that feature's GradleDependencyException. The constants do nothing beyond supplying these
 * three values to AssetModuleDependencyCheck, and callers of that interface decide how the values
 * are used.
 */
package io.gallero.sdk.di

import io.gallero.sdk.exceptions.barcode.BarcodeGradleDependencyException
import io.gallero.sdk.exceptions.base.GradleDependencyException
import io.gallero.sdk.exceptions.check.CheckScannerGradleDependencyException
import io.gallero.sdk.exceptions.creditcard.CreditCardScannerGradleDependencyException
import io.gallero.sdk.exceptions.docprocessing.PdfiumPdfExtractorGradleDependencyException
import io.gallero.sdk.exceptions.docqualityanalyzer.DocumentQualityAnalyzerGradleDependencyException
import io.gallero.sdk.exceptions.document.DocumentScannerGradleDependencyException
import io.gallero.sdk.exceptions.documentdata.DocumentDataGradleDependencyException
import io.gallero.sdk.exceptions.ehic.EhicGradleDependencyException
import io.gallero.sdk.exceptions.mc.MedicalCertificateGradleDependencyException
import io.gallero.sdk.exceptions.mrz.MrzGradleDependencyException
import io.gallero.sdk.exceptions.ocr.CommonOCRGradleDependencyException
import io.gallero.sdk.exceptions.textpattern.TextPatternScannerGradleDependencyException

/**
 * Defaulting the package to io.gallero.sdk lets every constant except PDFIUM_PAGES set only the
 * class name and the factory.
 */
internal enum class BundleDependencyCheck(
    override val assetModuleAnchorClassName: String,
    override val assetModuleAnchorClassPackageName: String = "io.gallero.sdk",
    override val exceptionFactory: () -> GradleDependencyException
) : AssetModuleDependencyCheck {
    /**
     * Each entry below pairs an anchor class name with the exception type for the same feature, so
     * adding a bundle means adding both together.
     */
    EHIC(
        assetModuleAnchorClassName = "EhicAssets",
        exceptionFactory = { EhicGradleDependencyException() }
    ),
    MRZ(
        assetModuleAnchorClassName = "MrzAssets",
        exceptionFactory = { MrzGradleDependencyException() }
    ),
    TEXT_PATTERN(
        assetModuleAnchorClassName = "TextPatternAssets",
        exceptionFactory = { TextPatternScannerGradleDependencyException() }
    ),
    COMMON_OCR(
        assetModuleAnchorClassName = "CommonOcrAssets",
        exceptionFactory = { CommonOCRGradleDependencyException() }
    ),
    BARCODE(
        assetModuleAnchorClassName = "BarcodeScannerAssets",
        exceptionFactory = { BarcodeGradleDependencyException() }
    ),
    /**
     * The anchor name does not follow the constant's name here: the class is
     * MlDocumentScannerAssets, so renaming either side must keep the string exact.
     */
    DOCUMENT_SCANNER(
        assetModuleAnchorClassName = "MlDocumentScannerAssets",
        exceptionFactory = { DocumentScannerGradleDependencyException() }
    ),
    DOCUMENT_DATA(
        assetModuleAnchorClassName = "DocumentDataAssets",
        exceptionFactory = { DocumentDataGradleDependencyException() }
    ),
    MC(
        assetModuleAnchorClassName = "McAssets",
        exceptionFactory = { MedicalCertificateGradleDependencyException() }
    ),
    CHECK(
        assetModuleAnchorClassName = "CheckAssets",
        exceptionFactory = { CheckScannerGradleDependencyException() }
    ),
    DQA(
        assetModuleAnchorClassName = "DqaAssets",
        exceptionFactory = { DocumentQualityAnalyzerGradleDependencyException() }
    ),
    /**
     * This anchor sits in the default package like the rest, unlike the PDFIUM_PAGES entry that
     * follows.
     */
    CREDIT_CARD(
        assetModuleAnchorClassName = "CreditCardAssets",
        exceptionFactory = { CreditCardScannerGradleDependencyException() }
    ),
    /**
     * The only entry whose anchor lives outside io.gallero.sdk, and the only anchor not named
     * after its assets.
     */
    PDFIUM_PAGES(
        assetModuleAnchorClassName = "PdfiumPdfPagesExtractor",
        assetModuleAnchorClassPackageName = "io.gallero.sdk.pdf",
        exceptionFactory = { PdfiumPdfExtractorGradleDependencyException() }
    );
}
