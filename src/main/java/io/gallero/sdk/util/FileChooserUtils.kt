/*
 * Resolves a user-picked `Uri` to a filesystem path. `getPath` dispatches on the kind of Uri.
 * Document URIs from the external storage, downloads and media providers are mapped to a path or
 * to a `_data` query through `getDataColumn`. Plain content URIs are copied into a new cache file
 * by `getFilesFromContentUri`. File or scheme-less URIs return their own path, and anything else
 * yields null.
 */
package io.gallero.sdk.util

import android.content.Context
import android.content.ContentUris
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

object FileChooserUtils {
    private val CACHE_DIR = "galleroCacheDir"
    private val FILE_SCHEME = "file"
    private val CONTENT_SCHEME = "content"
    private val EXTERNALSTORAGE_AUTHORITY = "com.android.externalstorage.documents"
    private val PUBLIC_DOWNLOADS_LINK = "content://downloads/public_downloads"
    private val DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents"
    private val MEDIA_AUTHORITY = "com.android.providers.media.documents"

    /**
     * Falls back to the Uri's path, or "" when the Uri is null, whenever the context, Uri,
     * resolver or cursor is missing, there is no row, or the stored value is null.
     */
    @JvmStatic
    fun getDataColumn(context: Context?, uri: Uri?, selection: String?,
                      selectionArgs: Array<String>?): String {

        val column = "_data"
        val projection = arrayOf(column)

        val path = uri?.path ?: ""
        if (context == null || uri == null) {
            return path
        }
        val contentResolver = context.contentResolver ?: return path
        val cursor = contentResolver.query(uri, projection, selection, selectionArgs, null) ?: return path
        try {
            // Throws `IllegalArgumentException` when the provider has no `_data` column; the
            // finally block still closes the cursor before it propagates.
            val columnIndex = cursor.getColumnIndexOrThrow(column)
            if (!cursor.moveToFirst()) return path
            val retrievedValue = cursor.getString(columnIndex)
            return retrievedValue ?: path
        } finally {
            CursorUtil.closeQuietly(cursor)
        }
    }

    /**
     * Copies the content behind a content-scheme Uri into a new file in the cache directory and
     * returns that file; any other scheme is rejected with `IOException`.
     */
    @Throws(IOException::class)
    private fun getFilesFromContentUri(
            context: Context,
            selectedUri: Uri,
            fileIOProcessor: FileIOProcessor
    ): File {
        val outputFile: File
        if (selectedUri.scheme?.startsWith(CONTENT_SCHEME) == true) {
            val inputStream =
                    context.contentResolver.openInputStream(selectedUri)
                            ?: throw IOException("Can't get input stream from content uri ${selectedUri.path}")

            // If creating the file or its output stream fails, the input stream is closed here,
            // because `saveStreamToFile`, which would close it, is never reached.
            val outputStream = try {
                // The name is a random UUID plus ".jpg" whatever the content type, so repeated
                // copies never collide.
                outputFile = File(FileUtils.getExternalCacheDirOrShowError(context, CACHE_DIR), UUID.randomUUID().toString() + ".jpg").apply { createNewFile() }
                fileIOProcessor.openOutputStream(outputFile)
                        ?: throw IOException("Can't create output stream for temporary image file ${outputFile.path}")
            } catch (e: Throwable) {
                inputStream.close()
                throw e
            }

            saveStreamToFile(outputStream, inputStream)
        } else {
            throw IOException("Can't get input stream from non content uri format please check schema: ${selectedUri.path}")
        }
        return outputFile
    }

    /**
     * * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getPath(
            context: Context,
            uri: Uri,
            fileIOProcessor: FileIOProcessor
    ): String? {
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(
                        context,
                        uri
                )
        ) {

            // External storage document ids have the form "volume:relativePath". For example,
            // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg".
            // Other volumes fall through to the final `return null`.
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]

                if (type.equals("primary", ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }

                // TODO handle non-primary volumes
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                val numericId = id.toLongOrNull()
                        ?: return getFilesFromContentUri(context, uri, fileIOProcessor).path
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse(PUBLIC_DOWNLOADS_LINK),
                        numericId
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // Media ids have the form "type:rowId" and must contain a colon for `split[1]`.
                // For "image:123", the Images table is queried with `_id=123`. For any other type,
                // `contentUri` stays null, so `getDataColumn` returns "".
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]

                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                val selectionArgs =
                        arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if (CONTENT_SCHEME.equals(uri.scheme, ignoreCase = true)) {
            return getFilesFromContentUri(context, uri, fileIOProcessor).path
        } else if (FILE_SCHEME.equals(uri.scheme, ignoreCase = true) || uri.scheme.isNullOrEmpty()) {
            return uri.path?.let {
                Uri.fromFile(File(it))?.path
            }
        }
        // Reached for any scheme other than content or file, and for document URIs that no branch
        // above resolved.
        return null
    }

    @JvmStatic
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return EXTERNALSTORAGE_AUTHORITY == uri.authority
    }

    @JvmStatic
    fun isDownloadsDocument(uri: Uri): Boolean {
        return DOWNLOADS_AUTHORITY == uri.authority
    }

    @JvmStatic
    fun isMediaDocument(uri: Uri): Boolean {
        return MEDIA_AUTHORITY == uri.authority
    }

    /**
     * Reads the whole input into memory before writing it out. The nested `use` blocks close the
     * input, then the output, even when reading or writing throws.
     */
    @Throws(IOException::class)
    private fun saveStreamToFile(
            outputStream: OutputStream,
            inputStream: InputStream
    ) {
        outputStream.use { output ->
            inputStream.use { input ->
                output.write(input.readBytes())
            }
        }
    }
}
