/*
 * Builds PDF files from stored pages, image URIs or document-processing documents, with or without
 * an OCR text layer. Plain paths check the PDFCreation feature through sapManager, then pass a new
 * Document entity and a composer input to simpleComposer. OCR paths first call
 * checkOcrFeaturePackage and, where languages matter, checkMissingLangs, then hand an OcrPdfTask a
 * fresh pending Document from getPendingDocument plus a request object. URI paths turn each URI
 * into a local File through FileChooserUtils; copies resolved from content URIs count as temporary
 * and are deleted after composing or on failure.
 */
package io.gallero.sdk.process

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import io.gallero.pdf.model.PdfConfiguration
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.di.FeaturePackageProvider
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.entity.OcrStatus
import io.gallero.sdk.exceptions.ocr.LanguageNotFoundException
import io.gallero.sdk.ocr.OcrEngine
import io.gallero.sdk.ocr.request.PagesOcrRequest
import io.gallero.sdk.ocr.request.UrisOcrRequest
import io.gallero.sdk.ocr.intelligence.OcrGenerator
import io.gallero.sdk.ocr.intelligence.OcrPdfTask
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.util.FileChooserUtils
import blob.BlobManager
import composer.PagesComposerInput
import composer.SimpleComposer
import composer.UrisComposerInput
import storage.DocumentStoreStrategy
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Keeps no mutable state of its own; every call builds its own Document entity, so calls do not
 * share output names or ids.
 */
internal class GalleroPdfGenerator(
    private val context: Context,
    private val fileIOProcessor: FileIOProcessor,
    private val ocrGenerator: OcrGenerator,
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val blobManager: BlobManager,
    private val simpleComposer: SimpleComposer,
    private val ocrSettings: OcrSettings,
    private val sapManager: SapManager
) : PdfGenerator {
    companion object {
        private const val CACHE_DIR = "galleroPdfRenderer"
    }

    /**
     * Names the Document after the source's uuid2, so the entity name is "<uuid2>.pdf" and
     * pagesCount is copied from pageCount. Returns false when PDF creation is not allowed.
     */
    @Throws(IOException::class)
    override fun generateFromDocument(
        sourceDocument: io.gallero.sdk.docprocessing.Document,
        outputFile: File,
        pdfConfig: PdfConfiguration
    ): Boolean =
        generate(sourceDocument, outputFile, with(sourceDocument) {
            // Inside apply the new Document is the innermost receiver, so id in the name template
            // is the id just assigned; uuid2 and pageCount resolve on sourceDocument through with.
            Document().apply {
                id = uuid2
                name = "${id}.pdf"
                pagesCount = pageCount
            }
        }, pdfConfig)

    @Throws(IOException::class)
    private fun generate(
        sourceDocument: io.gallero.sdk.docprocessing.Document,
        outputFile: File,
        document: io.gallero.sdk.entity.Document,
        pdfConfig: PdfConfiguration
    ): Boolean {
        // The feature gate returns false before any composing, so outputFile is left untouched
        // when the license lacks PDF creation.
        if (!sapManager.checkFeature(SdkFeature.PDFCreation)) return false

        // Page image URIs go to the composer as they are, with no FileChooserUtils resolution. The
        // encryption flag always comes from fileIOProcessor rather than from the caller.
        val pages = sourceDocument.pages.map { it.imageUri }
        simpleComposer.compose(document, UrisComposerInput(pages, fileIOProcessor.isEncryptionEnabled(), pdfConfig, outputFile))
        return true
    }

    /**
     * Uses a random UUID for the entity id, so two calls with the same pages still get distinct
     * names.
     */
    @Throws(IOException::class)
    override fun generateFromPages(pages: Array<Page>, outputFile: File, pdfConfig: PdfConfiguration): Boolean {
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "${id}.pdf"
            pagesCount = pages.size
        }
        return generate(pages, outputFile, document, pdfConfig)
    }

    override fun generateFromUris(
        imageFileUris: Array<Uri>,
        outputFile: File,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration
    ): Boolean {
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "${id}.pdf"
            pagesCount = imageFileUris.size
        }
        return generate(imageFileUris, outputFile, document, sourceFilesEncrypted, pdfConfig)
    }

    /**
     * Writes to the file behind sourceDocument.pdfUri; androidx toFile throws
     * IllegalArgumentException when that Uri's scheme is not "file".
     */
    @Throws(IOException::class)
    override fun generateFromDocument(
        sourceDocument: io.gallero.sdk.docprocessing.Document,
        pdfConfig: PdfConfiguration
    ): Boolean {
        val document = Document().apply {
            id = sourceDocument.uuid2
            name = "${id}.pdf"
            pagesCount = sourceDocument.pageCount
        }
        val outputFile = sourceDocument.pdfUri.toFile()
        return generate(sourceDocument, outputFile, document, pdfConfig)
    }

    /**
     * The output location comes from documentStoreStrategy, keyed by the random id and "<id>.pdf".
     */
    @Throws(IOException::class)
    override fun generateFromPages(pages: Array<Page>, pdfConfig: PdfConfiguration): File? {
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "${id}.pdf"
            pagesCount = pages.size
        }
        val outputFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
        // generate runs inside the takeIf predicate, so the File is returned only when it reports
        // true; a failed feature check yields null.
        return outputFile.takeIf { generate(pages, outputFile, document, pdfConfig) }
    }

    /**
     * Same flow as generateFromPages above, but composing goes through the URI overload of
     * generate, so resolution and temp-file cleanup apply.
     */
    @Throws(IOException::class)
    override fun generateFromUris(imageFileUris: Array<Uri>, sourceFilesEncrypted: Boolean, pdfConfig: PdfConfiguration): File? {
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "${id}.pdf"
            pagesCount = imageFileUris.size
        }
        val outputFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
        return outputFile.takeIf { generate(imageFileUris, outputFile, document, sourceFilesEncrypted, pdfConfig) }
    }

    @Throws(IOException::class)
    private fun generate(
        pages: Array<Page>,
        outputFile: File,
        document: Document,
        pdfConfig: PdfConfiguration
    ): Boolean {
        // Same PDFCreation gate as the other generate overloads; false means nothing was composed.
        if (!sapManager.checkFeature(SdkFeature.PDFCreation)) return false
        // PagesComposerInput takes no encryption flag, unlike UrisComposerInput in the other
        // overloads.
        simpleComposer.compose(document, PagesComposerInput(pages.toList(), pdfConfig, outputFile))
        return true
    }

    /**
     * Returns false on any Throwable instead of propagating it, so callers cannot tell a failed
     * resolution from a failed compose.
     */
    private fun generate(
        imageFileUris: Array<Uri>,
        outputFile: File,
        document: Document,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration
    ): Boolean {
        if (!sapManager.checkFeature(SdkFeature.PDFCreation)) return false
        // Files resolved from content URIs are deleted once composing is over
        var tempFiles = emptyList<File>()
        return try {
            val contentFiles = imageFileUris
                .filter { it.scheme.startsWith("content") }
                .distinct()
                .associateWith { uri -> FileChooserUtils.getPath(context, uri, fileIOProcessor)?.let { File(it) } }
            // Only non-null resolutions become temp files. A content URI that FileChooserUtils
            // cannot resolve maps to null and leaves nothing to delete.
            tempFiles = contentFiles.values.filterNotNull()
            // URIs are composed in input order, with content URIs replaced by their resolved
            // copies. URIs that FileChooserUtils cannot resolve are
            // dropped by mapNotNull, so the PDF can have fewer pages than document.pagesCount.
            val uris = imageFileUris
                .mapNotNull { uri ->
                    if (uri.scheme.startsWith("content")) contentFiles[uri]
                    else FileChooserUtils.getPath(context, uri, fileIOProcessor)?.let { File(it) }
                }
                .map { Uri.fromFile(it) }
            // The presence of any resolved content copy decides the flag for the whole batch. With
            // one content URI among several file URIs, every input is treated per
            // fileIOProcessor.isEncryptionEnabled(); with none, the caller's sourceFilesEncrypted
            // is used.
            val isEncrypted = tempFiles.isNotEmpty().let { if (it) fileIOProcessor.isEncryptionEnabled() else sourceFilesEncrypted }
            simpleComposer.compose(document, UrisComposerInput(uris, isEncrypted, pdfConfig, outputFile))
            // Copies are deleted only after compose returns, since the composer reads them through
            // the file URIs built above.
            tempFiles.forEach { it.delete() }
            true
        } catch (e: Throwable) {
            // Deletes whatever copies were recorded in tempFiles before the failure, then reports
            // false.
            tempFiles.forEach { it.delete() }
            false
        }
    }

    /**
     * The OCR feature and language checks run before the task is built and throw on failure,
     * unlike the feature gate in generate, which returns false. Success means the task produced a
     * non-null document.
     */
    @Throws(IOException::class)
    override fun generateWithOcrFromDocument(
        document: io.gallero.sdk.docprocessing.Document,
        outputFile: File,
        pdfConfig: PdfConfiguration,
        ocrConfig: OcrEngine.OcrConfig
    ): Boolean {
        // Order matters: the license and package check runs first, so a missing OCR package throws
        // IllegalStateException before any language lookup through blobManager.
        checkOcrFeaturePackage()
        checkMissingLangs(ocrConfig)
        // Arguments are positional here, so their order must match the OcrPdfTask constructor
        // exactly. Each call gets a new pending Document with its own random id.
        return OcrPdfTask(
            sapManager,
            this.ocrGenerator,
            ocrConfig.languages,
            this.documentStoreStrategy,
            this.simpleComposer,
            this.ocrSettings,
            this.getPendingDocument(),
            UrisOcrRequest(
                imageFileUris = document.pages.map { it.imageUri },
                encrypted = fileIOProcessor.isEncryptionEnabled(),
                engineMode = ocrConfig.engineMode,
                pdfConfig = pdfConfig,
                outputFile = outputFile
            )
        ).execute().document != null
    }

    /**
     * Same as the overload above, except the output is the file behind document.pdfUri, which
     * toFile requires to use the "file" scheme.
     */
    @Throws(IOException::class)
    override fun generateWithOcrFromDocument(
        document: io.gallero.sdk.docprocessing.Document,
        pdfConfig: PdfConfiguration,
        ocrConfig: OcrEngine.OcrConfig
    ): Boolean {
        checkOcrFeaturePackage()
        checkMissingLangs(ocrConfig)
        return OcrPdfTask(
            sapManager,
            this.ocrGenerator,
            ocrConfig.languages,
            this.documentStoreStrategy,
            this.simpleComposer,
            this.ocrSettings,
            this.getPendingDocument(),
            UrisOcrRequest(
                imageFileUris = document.pages.map { it.imageUri },
                encrypted = fileIOProcessor.isEncryptionEnabled(),
                engineMode = ocrConfig.engineMode,
                pdfConfig = pdfConfig,
                outputFile = document.pdfUri.toFile()
            )
        ).execute().document != null
    }

    /**
     * PagesOcrRequest carries no encryption flag; the pages are passed through as the caller gave
     * them.
     */
    @Throws(IOException::class)
    override fun generateWithOcrFromPages(
        pages: List<Page>,
        outputFile: File,
        pdfConfig: PdfConfiguration,
        ocrConfig: OcrEngine.OcrConfig
    ): Boolean {
        checkOcrFeaturePackage()
        checkMissingLangs(ocrConfig)
        return OcrPdfTask(
            sapManager = this.sapManager,
            ocrGenerator = this.ocrGenerator,
            languages = ocrConfig.languages,
            documentStoreStrategy = this.documentStoreStrategy,
            simpleComposer = this.simpleComposer,
            ocrSettings = this.ocrSettings,
            document = getPendingDocument(),
            ocrRequest = PagesOcrRequest(
                pages = pages,
                engineMode = ocrConfig.engineMode,
                pdfConfig = pdfConfig,
                outputFile = outputFile
            )
        ).execute().document != null
    }

    /**
     * No outputFile is given to the request, so the returned path is whatever the task reports as
     * pdfFile, or null.
     */
    @Throws(IOException::class)
    override fun generateWithOcrFromPages(
        pages: List<Page>,
        pdfConfig: PdfConfiguration,
        ocrConfig: OcrEngine.OcrConfig
    ): File? {
        checkOcrFeaturePackage()
        checkMissingLangs(ocrConfig)
        return OcrPdfTask(
            sapManager,
            this.ocrGenerator,
            ocrConfig.languages,
            this.documentStoreStrategy,
            this.simpleComposer,
            this.ocrSettings,
            this.getPendingDocument(),
            PagesOcrRequest(
                pages = pages,
                pdfConfig = pdfConfig,
                engineMode = ocrConfig.engineMode
            )
        ).execute().pdfFile
    }

    /**
     * Unlike the non-OCR URI path, every URI is resolved through FileChooserUtils without
     * deduplication, and URIs that fail to resolve are silently dropped. The checks before the try
     * still throw; only later failures become null.
     */
    @Throws(IOException::class)
    override fun generateWithOcrFromUris(
        imageFileUris: List<Uri>,
        outputFile: File,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration,
        ocrConfig: OcrEngine.OcrConfig
    ): File? {
        checkOcrFeaturePackage()
        checkMissingLangs(ocrConfig)
        var tempFiles = emptyList<File>()
        return try {
            val resolved = imageFileUris
                .mapNotNull { uri -> FileChooserUtils.getPath(context, uri, fileIOProcessor)?.let { uri to File(it) } }
            // Duplicate content URIs resolve separately here, so each occurrence gets its own temp
            // entry.
            tempFiles = resolved.filter { it.first.scheme.startsWith("content") }.map { it.second }
            val uris = resolved.map { Uri.fromFile(it.second) }
            // The encryption rule matches generate: if no content copy exists,
            // sourceFilesEncrypted is used; otherwise the SDK's own encryption setting applies.
            OcrPdfTask(
                    sapManager = sapManager,
                    ocrGenerator = this.ocrGenerator,
                    languages = ocrConfig.languages,
                    documentStoreStrategy = this.documentStoreStrategy,
                    simpleComposer = this.simpleComposer,
                    ocrSettings = this.ocrSettings,
                    document = this.getPendingDocument(),
                    ocrRequest = UrisOcrRequest(
                        imageFileUris = uris,
                        encrypted = tempFiles.isEmpty().let { if (it) sourceFilesEncrypted else fileIOProcessor.isEncryptionEnabled() },
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig,
                        outputFile = outputFile
                    )
                ).execute().pdfFile
                .also { tempFiles.forEach { it.delete() } }
        } catch (e: Throwable) {
            // Any failure after the checks deletes recorded copies and returns null rather than
            // throwing.
            tempFiles.forEach { it.delete() }
            null
        }
    }

    /**
     * Same flow as the overload above, but the request has no outputFile, so the task decides
     * where the PDF goes.
     */
    @Throws(IOException::class)
    override fun generateWithOcrFromUris(
        imageFileUris: List<Uri>,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration,
        ocrConfig: OcrEngine.OcrConfig
    ): File? {
        checkOcrFeaturePackage()
        checkMissingLangs(ocrConfig)
        var tempFiles = emptyList<File>()
        return try {
            val resolved = imageFileUris
                .mapNotNull { uri -> FileChooserUtils.getPath(context, uri, fileIOProcessor)?.let { uri to File(it) } }
            tempFiles = resolved.filter { it.first.scheme.startsWith("content") }.map { it.second }
            val uris = resolved.map { Uri.fromFile(it.second) }
            OcrPdfTask(
                    sapManager = sapManager,
                    ocrGenerator = this.ocrGenerator,
                    languages = ocrConfig.languages,
                    documentStoreStrategy = this.documentStoreStrategy,
                    simpleComposer = this.simpleComposer,
                    ocrSettings = this.ocrSettings,
                    document = this.getPendingDocument(),
                    ocrRequest = UrisOcrRequest(
                        imageFileUris = uris,
                        encrypted = tempFiles.isEmpty().let { if (it) sourceFilesEncrypted else fileIOProcessor.isEncryptionEnabled() },
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig
                    )
                ).execute().pdfFile
                .also { tempFiles.forEach { it.delete() } }
        } catch (e: Throwable) {
            tempFiles.forEach { it.delete() }
            null
        }
    }

    @Throws(IOException::class)
    private fun checkMissingLangs(ocrConfig: OcrEngine.OcrConfig) {
        // GALLERO_OCR skips the installed-language check entirely. Other modes require every
        // requested language to be among blobManager's available languages.
        if (ocrConfig.engineMode == OcrEngine.EngineMode.GALLERO_OCR) {
            return
        }
        // Set difference of requested and installed languages. Requesting {A, B} with only {A}
        // installed leaves {B} and throws; an empty request never throws.
        val missingLangs = ocrConfig.languages - getInstalledLanguages()
        if (missingLangs.isNotEmpty()) {
            throw LanguageNotFoundException("$missingLangs Provided set of languages was not presented on device")
        }
    }

    /**
     * Delegates to blobManager, whose IOException propagates through checkMissingLangs to the
     * public OCR methods.
     */
    @Throws(IOException::class)
    private fun getInstalledLanguages(): Set<Language> = blobManager.getAvailableLanguages()

    /**
     * Both conditions must hold: the OCR package is present and sapManager allows the OCR feature.
     * It throws an unchecked IllegalStateException, not an IOException.
     */
    private fun checkOcrFeaturePackage() {
        if (!FeaturePackageProvider.instance.hasOcrPackage() || !sapManager.isFeatureAllowed(SdkFeature.OCR))
            throw IllegalStateException("OCR feature is not available. Please check your license. and make sure that you use feature package >=2 .")
    }

    /**
     * Builds the PDF from OCR pages the caller already has, so no language check runs and the task
     * gets an empty language set. No engineMode is passed to the request.
     */
    @Throws(IOException::class)
    override fun generateWithOcrPagesFromPages(
        pages: List<Page>,
        outputFile: File,
        pdfConfig: PdfConfiguration,
        sourceOcrPages: List<io.gallero.sdk.ocr.model.Page>
    ): Boolean {
        checkOcrFeaturePackage()
        return OcrPdfTask(
            sapManager,
            ocrGenerator,
            emptySet(),
            documentStoreStrategy,
            simpleComposer,
            ocrSettings,
            getPendingDocument(),
            PagesOcrRequest(
                pages = pages,
                pdfConfig = pdfConfig,
                outputFile = outputFile,
                sourcePages = sourceOcrPages
            )
        ).execute().document != null
    }

    /**
     * Same as the overload above, without an output file; the result is the task's pdfFile, or
     * null.
     */
    @Throws(IOException::class)
    override fun generateWithOcrPagesFromPages(
        pages: List<Page>,
        pdfConfig: PdfConfiguration,
        sourceOcrPages: List<io.gallero.sdk.ocr.model.Page>
    ): File? {
        checkOcrFeaturePackage()
        return OcrPdfTask(
            sapManager,
            ocrGenerator,
            emptySet(),
            documentStoreStrategy,
            simpleComposer,
            ocrSettings,
            getPendingDocument(),
            PagesOcrRequest(
                pages = pages,
                pdfConfig = pdfConfig,
                sourcePages = sourceOcrPages
            )
        ).execute().pdfFile
    }

    /**
     * URI variant of the precomputed-OCR path: resolution, temp-file handling and the encryption
     * rule match generateWithOcrFromUris, but there is no language check and languages are empty.
     */
    override fun generateWithOcrPagesFromUris(
        imageFileUris: List<Uri>,
        outputFile: File,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration,
        sourceOcrPages: List<io.gallero.sdk.ocr.model.Page>
    ): File? {
        checkOcrFeaturePackage()
        var tempFiles = emptyList<File>()
        return try {
            // Unresolvable URIs are dropped here while sourceOcrPages is passed whole, so the two
            // lists can end up with different lengths.
            val resolved = imageFileUris
                .mapNotNull { uri -> FileChooserUtils.getPath(context, uri, fileIOProcessor)?.let { uri to File(it) } }
            tempFiles = resolved.filter { it.first.scheme.startsWith("content") }.map { it.second }
            val uris = resolved.map { Uri.fromFile(it.second) }
            OcrPdfTask(
                    sapManager = sapManager,
                    ocrGenerator = ocrGenerator,
                    languages = emptySet(),
                    documentStoreStrategy = documentStoreStrategy,
                    simpleComposer = simpleComposer,
                    ocrSettings = ocrSettings,
                    document = getPendingDocument(),
                    ocrRequest = UrisOcrRequest(
                        imageFileUris = uris,
                        encrypted = tempFiles.isEmpty().let { if (it) sourceFilesEncrypted else fileIOProcessor.isEncryptionEnabled() },
                        pdfConfig = pdfConfig,
                        outputFile = outputFile,
                        sourcePages = sourceOcrPages
                    )
                ).execute().pdfFile
                .also { tempFiles.forEach { it.delete() } }
        } catch (e: Throwable) {
            // On any failure the recorded copies are deleted and null is returned.
            tempFiles.forEach { it.delete() }
            null
        }
    }

    /**
     * Same as the overload above, except the request has no outputFile, so the PDF location comes
     * from the task.
     */
    override fun generateWithOcrPagesFromUris(
        imageFileUris: List<Uri>,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration,
        sourceOcrPages: List<io.gallero.sdk.ocr.model.Page>
    ): File? {
        // Only the package and license check runs; there is no language check because OCR text
        // comes from sourceOcrPages.
        checkOcrFeaturePackage()
        var tempFiles = emptyList<File>()
        return try {
            val resolved = imageFileUris
                .mapNotNull { uri -> FileChooserUtils.getPath(context, uri, fileIOProcessor)?.let { uri to File(it) } }
            tempFiles = resolved.filter { it.first.scheme.startsWith("content") }.map { it.second }
            val uris = resolved.map { Uri.fromFile(it.second) }
            OcrPdfTask(
                    sapManager = sapManager,
                    ocrGenerator = ocrGenerator,
                    languages = emptySet(),
                    documentStoreStrategy = documentStoreStrategy,
                    simpleComposer = simpleComposer,
                    ocrSettings = ocrSettings,
                    document = getPendingDocument(),
                    ocrRequest = UrisOcrRequest(
                        imageFileUris = uris,
                        encrypted = tempFiles.isEmpty().let { if (it) sourceFilesEncrypted else fileIOProcessor.isEncryptionEnabled() },
                        pdfConfig = pdfConfig,
                        sourcePages = sourceOcrPages
                    )
                ).execute().pdfFile
                .also { tempFiles.forEach { it.delete() } }
        } catch (e: Throwable) {
            // Cleanup on failure mirrors the success path, so content copies are removed either
            // way.
            tempFiles.forEach { it.delete() }
            null
        }
    }

    /**
     * Page image URIs are used unresolved with the SDK's encryption setting, and the caller's
     * sourceOcrPages provide the text. Success means a non-null document from the task.
     */
    @Throws(IOException::class)
    override fun generateWithOcrPagesFromDocument(
        document: io.gallero.sdk.docprocessing.Document,
        outputFile: File,
        pdfConfig: PdfConfiguration,
        sourceOcrPages: List<io.gallero.sdk.ocr.model.Page>
    ): Boolean {
        // Runs the package and license check only, so this path does not depend on installed OCR
        // languages.
        checkOcrFeaturePackage()
        return OcrPdfTask(
            sapManager,
            ocrGenerator,
            emptySet(),
            documentStoreStrategy,
            simpleComposer,
            ocrSettings,
            getPendingDocument(),
            UrisOcrRequest(
                imageFileUris = document.pages.map { it.imageUri },
                encrypted = fileIOProcessor.isEncryptionEnabled(),
                pdfConfig = pdfConfig,
                outputFile = outputFile,
                sourcePages = sourceOcrPages
            )
        ).execute().document != null
    }

    /**
     * Writes to the file behind document.pdfUri; a non-"file" Uri makes toFile throw before the
     * task runs.
     */
    @Throws(IOException::class)
    override fun generateWithOcrPagesFromDocument(
        document: io.gallero.sdk.docprocessing.Document,
        pdfConfig: PdfConfiguration,
        sourceOcrPages: List<io.gallero.sdk.ocr.model.Page>
    ): Boolean {
        // Same single check as the overload above; a missing package or license throws
        // IllegalStateException.
        checkOcrFeaturePackage()
        return OcrPdfTask(
            sapManager,
            ocrGenerator,
            emptySet(),
            documentStoreStrategy,
            simpleComposer,
            ocrSettings,
            getPendingDocument(),
            UrisOcrRequest(
                imageFileUris = document.pages.map { it.imageUri },
                encrypted = fileIOProcessor.isEncryptionEnabled(),
                pdfConfig = pdfConfig,
                sourcePages = sourceOcrPages,
                outputFile = document.pdfUri.toFile()
            )
        ).execute().document != null
    }

    /**
     * Each call creates a fresh entity, so every OCR task gets its own random id; pagesCount is
     * not set here, unlike the entities built for plain composing.
     */
    private fun getPendingDocument() = Document().apply {
        // Assigning from one also block gives id and name the same UUID, so the name is always
        // "<id>.pdf".
        UUID.randomUUID().toString().also {
            id = it
            name = "$it.pdf"
        }
        // Marks the entity PENDING before it is handed to OcrPdfTask.
        ocrStatus = OcrStatus.PENDING
    }
}
