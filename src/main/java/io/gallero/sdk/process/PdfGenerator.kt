package io.gallero.sdk.process

import android.net.Uri
import io.gallero.pdf.model.PdfConfiguration
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.ocr.OcrEngine
import io.gallero.sdk.persistence.page.legacy.Page
import java.io.File
import java.io.IOException

@Suppress("UNUSED", "DeprecatedCallableAddReplaceWith")
interface PdfGenerator {

    // <editor-fold desc="Generate PDF from Document (modern and recommended way)">

    /**
     * Generates a PDF document for the given document and saves it to the provided file.
     *
     * Note that the original source images of the document are not rotated according to the auto-rotations which might be present inside the pages.
     * The meta-data containing auto-rotation angles is presented in the PDF file in such a way, that it's rotated properly inside the PDF files according to the PDF specification.
     *
     * If the configuration parameter is not defined or not provided then the default configuration will be used.
     *
     * @param document       document to generate PDF from
     * @param file           outputFile where the generated PDF will be saved
     * @param configuration  pdf configuration
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Throws(IOException::class)
    fun generateFromDocument(
            document: Document,
            file: File,
            configuration: PdfConfiguration = PdfConfiguration.default(),
    ): Boolean

    /**
     * Creates a PDF file for the given document.
     *
     * Note that the original source images of the document are not rotated according to the auto-rotations which might be present inside the pages.
     * The meta-data containing auto-rotation angles is presented in the PDF file in such a way, that it's rotated properly inside the PDF files according to the PDF specification.
     *
     * If the configuration parameter is not defined or not provided then the default configuration will be used.
     *
     * @param document       document to generate PDF from
     * @param configuration  pdf configuration
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Throws(IOException::class)
    fun generateFromDocument(
            document: Document,
            configuration: PdfConfiguration = PdfConfiguration.default(),
    ): Boolean

    /**
     * Generates a PDF document with OCR for the given document and saves it to the provided file.
     *
     * If the PDF configuration parameter is not defined or not provided then the default PDF configuration will be used.
     *
     * If the OCR configuration parameter is not defined or not provided then the OCR will not be performed.
     *
     * Note that the original source images of the document are not rotated according to the auto-rotations which might be present inside the pages.
     * The meta-data containing auto-rotation angles is presented in the PDF file in such a way, that it's rotated properly inside the PDF files according to the PDF specification.
     *
     * @param document       document to generate PDF from
     * @param file           outputFile where the generated PDF will be saved
     * @param configuration  pdf configuration
     * @param ocr            OCR configuration provides OCR model required for recognition and target PDF file to save OCR
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Throws(IOException::class)
    fun generateWithOcrFromDocument(
            document: Document,
            file: File,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocr: OcrEngine.Options = OcrEngine.Options(),
    ): Boolean

    /**
     * Generates a PDF document with OCR for the given document.
     *
     * If the PDF configuration parameter is not defined or not provided then the default PDF configuration will be used.
     *
     * If the OCR configuration parameter is not defined or not provided then the OCR will not be performed.
     *
     * Note that the original source images of the document are not rotated according to the auto-rotations which might be present inside the pages.
     * The meta-data containing auto-rotation angles is presented in the PDF file in such a way, that it's rotated properly inside the PDF files according to the PDF specification.
     *
     * @param document       document to generate PDF from
     * @param configuration  pdf configuration
     * @param ocr            OCR configuration provides OCR model required for recognition
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Throws(IOException::class)
    fun generateWithOcrFromDocument(
            document: Document,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocr: OcrEngine.Options = OcrEngine.Options(),
    ): Boolean

    // </editor-fold>


    /**
     * Generates a PDF from the given image file URIs.
     *
     * @param imageFileUris  array of image file sources
     * @param keepOrder      specifies if the order of images from the array should be kept in the PDF file
     * @param configuration  pdf configuration
     * @return the generated PDF file, or null on error
     */
    @Throws(IOException::class)
    fun generateFromUris(
            imageFileUris: Array<Uri>,
            keepOrder: Boolean = false,
            configuration: PdfConfiguration = PdfConfiguration.default(),
    ): File?

    /**
     * Generates a PDF from the given image file URIs and saves it to the provided file.
     *
     * @param imageFileUris  array of image file sources
     * @param file           output file where the generated PDF will be saved
     * @param keepOrder      specifies if the order of images from the array should be kept in the PDF file
     * @param configuration  pdf configuration
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    fun generateFromUris(
            imageFileUris: Array<Uri>,
            file: File,
            keepOrder: Boolean = false,
            configuration: PdfConfiguration = PdfConfiguration.default(),
    ): Boolean

    /**
     * Generates a PDF with OCR from the given image file URIs and saves it to the provided file.
     *
     * @param imageFileUris  list of image file sources
     * @param file           output file where the generated PDF will be saved
     * @param keepOrder      specifies if the order of images from the list should be kept in the PDF file
     * @param configuration  pdf configuration
     * @param ocr            OCR configuration required for recognition
     * @return the generated PDF file, or null on error
     */
    @Throws(IOException::class)
    fun generateWithOcrFromUris(
            imageFileUris: List<Uri>,
            file: File,
            keepOrder: Boolean = false,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocr: OcrEngine.Options = OcrEngine.Options(),
    ): File?

    /**
     * Generates a PDF with OCR from the given image file URIs.
     *
     * @param imageFileUris  list of image file sources, which should be included into PDF.
     * @param keepOrder      boolean value, specifies if the order of images from imageFileUris should be kept in result PDF file.
     * @param configuration  pdf configuration
     * @param ocr            OCR configuration required for recognition
     *
     * @return the generated PDF file, or null on error
     */
    @Throws(IOException::class)
    fun generateWithOcrFromUris(
            imageFileUris: List<Uri>,
            keepOrder: Boolean = false,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocr: OcrEngine.Options = OcrEngine.Options(),
    ): File?

    /**
     * Generates a PDF with OCR from the given image file URIs and saves it to the provided file.
     *
     * @param imageFileUris  list of image file sources
     * @param file           output file where the generated PDF will be saved
     * @param keepOrder      specifies if the order of images from the list should be kept in the PDF file
     * @param configuration  pdf configuration
     * @see io.gallero.sdk.ocr.model.Page
     * @param ocrPages       OCR result of given images see [io.gallero.sdk.ocr.model.Page]
     * @return the generated PDF file, or null on error
     */
    fun generateWithOcrPagesFromUris(
            imageFileUris: List<Uri>,
            file: File,
            keepOrder: Boolean = false,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocrPages: List<io.gallero.sdk.ocr.model.Page> = emptyList(),
    ): File?

    /**
     * Generates a PDF with OCR from the given image file URIs.
     *
     * @param imageFileUris  list of image file sources
     * @param keepOrder      specifies if the order of images from the list should be kept in the PDF file
     * @param configuration  pdf configuration
     * @see io.gallero.sdk.ocr.model.Page
     * @param ocrPages       OCR result of given images see [io.gallero.sdk.ocr.model.Page]
     * @return the generated PDF file, or null on error
     */
    fun generateWithOcrPagesFromUris(
            imageFileUris: List<Uri>,
            keepOrder: Boolean = false,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocrPages: List<io.gallero.sdk.ocr.model.Page> = emptyList(),
    ): File?

    /**
     * Generates a PDF document with the given pages.
     *
     * If the configuration is not defined or not provided then the default PDF configuration will be used.
     *
     * The source images must be already prepared before and saved as JPEG or PNG files.
     *
     * @param pageArray     array of pages to save into PDF file.
     *
     * @param outputFile    the PDF file, this file must be available for writing.
     *
     * @param configuration See configuration
     *
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Deprecated("Use generateFromDocument() instead")
    @Throws(IOException::class)
    fun generateFromPages(
            pageArray: Array<Page>,
            outputFile: File,
            configuration: PdfConfiguration = PdfConfiguration.default(),
    ): Boolean

    /**
     * Generates a PDF document with the given pages.
     *
     * If the configuration is not defined or not provided then the default PDF configuration will be used.
     *
     * The source images must be already prepared before and saved as JPEG or PNG files.
     *
     * @param pageArray     array of pages to save into PDF file.
     *
     * @param configuration See configuration
     *
     * @return Path to the generated file, or null on error.
     */
    @Deprecated("Use generateFromDocument() instead")
    @Throws(IOException::class)
    fun generateFromPages(
            pageArray: Array<Page>,
            configuration: PdfConfiguration = PdfConfiguration.default(),
    ): File?

    /**
     * Generates a PDF document with OCR for the given pages and saves it to the provided file.
     *
     * If the configuration is not defined or not provided then the default PDF configuration will be used.
     *
     * The source images must be already prepared before and saved as JPEG or PNG files.
     *
     * @param pageArray     list of pages to save into PDF file.
     *
     * @param outputFile    the PDF file, this file must be available for writing.
     *
     * @param configuration See configuration
     *
     * @param ocr           for recognition
     *
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Deprecated("Use generateWithOcrFromDocument() instead")
    @Throws(IOException::class)
    fun generateWithOcrFromPages(
            pageArray: List<Page>,
            outputFile: File,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocr: OcrEngine.Options = OcrEngine.Options(),
    ): Boolean

    /**
     * Generates a PDF document with OCR for the given pages.
     *
     * If the configuration is not defined or not provided then the default PDF configuration will be used.
     *
     * The source images must be already prepared before and saved as JPEG or PNG files.
     *
     * @param pageArray     list of pages to save into PDF file.
     *
     * @param configuration See configuration
     *
     * @param ocr           for recognition
     *
     * @return Path to the generated file, or null on error.
     */
    @Deprecated("Use generateWithOcrFromDocument() instead")
    @Throws(IOException::class)
    fun generateWithOcrFromPages(
            pageArray: List<Page>,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocr: OcrEngine.Options = OcrEngine.Options(),
    ): File?

    /**
     * Generates a PDF document with OCR for the given pages and saves it to the provided file.
     *
     * If the configuration is not defined or not provided then the default PDF configuration will be used.
     *
     * The source images must be already prepared before and saved as JPEG or PNG files.
     *
     * @param pageArray     list of pages to save into PDF file.
     *
     * @param outputFile    the PDF file, this file must be available for writing.
     *
     * @param configuration See configuration
     *
     * @param ocrPages      already prepared OCR results see [io.gallero.sdk.ocr.model.Page]
     *
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Deprecated("Use generateWithOcrPagesFromDocument() instead")
    @Throws(IOException::class)
    fun generateWithOcrPagesFromPages(
            pageArray: List<Page>,
            outputFile: File,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocrPages: List<io.gallero.sdk.ocr.model.Page> = emptyList(),
    ): Boolean

    /**
     * Generates a PDF document with OCR for the given pages.
     *
     * If the configuration is not defined or not provided then the default PDF configuration will be used.
     *
     * The source images must be already prepared before and saved as JPEG or PNG files.
     *
     * @param pageArray     list of pages to save into PDF file.
     * @param ocrPages      already prepared OCR results see [io.gallero.sdk.ocr.model.Page]
     *
     * @param configuration See configuration
     *
     *
     * @return Path to the generated file, or null on error.
     */
    @Deprecated("Use generateWithOcrPagesFromDocument() instead")
    @Throws(IOException::class)
    fun generateWithOcrPagesFromPages(
            pageArray: List<Page>,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocrPages: List<io.gallero.sdk.ocr.model.Page> = emptyList(),
    ): File?

    /**
     * Generates a PDF document with OCR for the given document and saves it to the provided file.
     * <p>
     * If the configuration parameter is not defined or not provided then the default PDF configuration will be used.
     * <p>
     * If the ocrPages parameter is not defined or not provided then the OCR will not be included in the PDF.
     * <p>
     * Note that the original source images of the document are not rotated according to the auto-rotations which might be present inside the pages.
     * The meta-data containing auto-rotation angles is presented in the PDF file in such a way, that it's rotated properly inside the PDF file according to the PDF specification.
     * <p>
     * @param document  document to generate PDF from
     * @param file    file where PDF will be saved
     * @param configuration  pdf configuration
     * @param ocrPages    already prepared OCR results for the pages of the document
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Throws(IOException::class)
    fun generateWithOcrPagesFromDocument(
            document: Document,
            file: File,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocrPages: List<io.gallero.sdk.ocr.model.Page> = emptyList(),
    ): Boolean

    /**
     * Generates a PDF document with OCR for the given document.
     * <p>
     * If the configuration parameter is not defined or not provided then the default PDF configuration will be used.
     * <p>
     * If the ocrPages parameter is not defined or not provided then the OCR will not be included in the PDF.
     * <p>
     * Note that the original source images of the document are not rotated according to the auto-rotations which might be present inside the pages.
     * The meta-data containing auto-rotation angles is presented in the PDF file in such a way, that it's rotated properly inside the PDF file according to the PDF specification.
     * <p>
     * @param document  document to generate PDF from
     * @param configuration  pdf configuration
     * @param ocrPages    already prepared OCR results for the pages of the document
     *
     * @return operation status as Boolean value, true in case of success, false otherwise
     */
    @Throws(IOException::class)
    fun generateWithOcrPagesFromDocument(
            document: Document,
            configuration: PdfConfiguration = PdfConfiguration.default(),
            ocrPages: List<io.gallero.sdk.ocr.model.Page> = emptyList(),
    ): Boolean
}
