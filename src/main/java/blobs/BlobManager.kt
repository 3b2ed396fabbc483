package blobs

import android.content.Context
import android.preference.PreferenceManager
import blobmodel.Blob
import java.io.File
import java.io.IOException

/**
 * Where the SDK keeps its data files: under the directory set by
 * GalleroSDKInitializer.setCustomFilesDirectory, else under the app's files directory.
 * [fetchBlob] copies a file from the app's assets to its place.
 */
class BlobManager(private val context: Context) {

    val sdkFilesDirectory: File
        @Throws(IOException::class)
        get() {
            val custom = PreferenceManager.getDefaultSharedPreferences(context).getString(CUSTOM_SDK_FILES_PATH, null)
            return directory(custom?.let { File(it) } ?: File(context.filesDir, SDK_DIRECTORY))
        }

    val ocrBlobsDirectory: File @Throws(IOException::class) get() = directory(File(sdkFilesDirectory, "ocr"))
    val pdfFontsDirectory: File @Throws(IOException::class) get() = directory(File(sdkFilesDirectory, "pdf_fonts"))
    val tensorFlowDirectory: File @Throws(IOException::class) get() = directory(File(sdkFilesDirectory, "tensorflow"))
    val cacheDirectory: File @Throws(IOException::class) get() = directory(File(sdkFilesDirectory, "cache"))

    val ocrBlobFile: File @Throws(IOException::class) get() = File(ocrBlobsDirectory, "ocr.blob")
    val ocrIndexFile: File @Throws(IOException::class) get() = File(ocrBlobsDirectory, "ocr.index")
    val pdfFontFile: File @Throws(IOException::class) get() = File(pdfFontsDirectory, "fonts.blob")
    val pdfFontIndexFile: File @Throws(IOException::class) get() = File(pdfFontsDirectory, "fonts.index")
    val cacheFile: File @Throws(IOException::class) get() = File(cacheDirectory, "cache.blob")
    val cacheIndexFile: File @Throws(IOException::class) get() = File(cacheDirectory, "cache.index")
    val modelFile: File @Throws(IOException::class) get() = File(tensorFlowDirectory, "model.blob")
    val modelIndexFile: File @Throws(IOException::class) get() = File(tensorFlowDirectory, "model.index")
    val licenseFile: File @Throws(IOException::class) get() = File(sdkFilesDirectory, "license")

    /**
     * Copies [blob] from the assets to its local path, unless it is there already.
     */
    @Throws(IOException::class)
    fun fetchBlob(blob: Blob) {
        val target = File(blob.localPath)
        if (target.exists()) return
        target.parentFile?.let { directory(it) }
        val temp = File(target.path + ".part")
        context.assets.open(blob.remotePath).use { input -> temp.outputStream().use { input.copyTo(it) } }
        if (!temp.renameTo(target)) throw IOException("Could not move ${temp.path} to ${target.path}")
    }

    @Throws(IOException::class)
    private fun directory(dir: File): File {
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Could not create ${dir.path}")
        return dir
    }

    companion object {
        private const val CUSTOM_SDK_FILES_PATH = "CUSTOM_SDK_FILES_PATH"
        private const val SDK_DIRECTORY = "gallero_sdk"
    }
}
