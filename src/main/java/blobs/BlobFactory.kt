package blobs

import blobmodel.Blob
import io.gallero.sdk.blob.BlobType
import java.io.IOException

/**
 * The data files of each [BlobType], each with its place from [blobManager] and its asset path
 * (the asset folder "gallero_sdk" holds them under the same names).
 */
class BlobFactory(private val blobManager: BlobManager) {

    @Throws(IOException::class)
    fun blobsFor(type: BlobType): Collection<Blob> = when (type) {
        BlobType.OCR_BLOBS -> listOf(blobManager.ocrBlobFile, blobManager.ocrIndexFile)
        BlobType.PDF_FONT -> listOf(blobManager.pdfFontFile, blobManager.pdfFontIndexFile)
    }.map { Blob(it.path, "$ASSET_DIRECTORY/${it.parentFile!!.name}/${it.name}") }

    companion object {
        private const val ASSET_DIRECTORY = "gallero_sdk"
    }
}
