/*
 * Resolves and creates directories under the app's internal files, external files, external cache
 * or external storage, or under a caller-given root. Each directory method joins its root with
 * subDir and returns that directory if it exists or mkdirs succeeds. Otherwise, or when the root
 * is null, it throws FileAccessException through fail(). A separate check tests file names against
 * a length limit and a set of forbidden characters.
 */
package io.gallero.sdk.util

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import io.gallero.sdk.exceptions.files.FileAccessException
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

/**
 * Utility class to ensure directories are created.
 */
object FileUtils {

    const val GALLERO_SDK_FILES_DIR = "gallero-sdk"

    @JvmStatic
    fun ensureDirExists(fileDir: String?): Boolean {
        // A null or empty path returns false without touching the file system, so the !! below
        // only ever sees non-empty text.
        if (TextUtils.isEmpty(fileDir)) return false
        val dir = File(fileDir!!)
        // exists() is checked first so an existing directory counts as success; mkdirs also
        // creates any missing parents.
        return dir.exists() || dir.mkdirs()
    }

    @Throws(IOException::class)
    private fun fail(): File {
        // Declared to return File so callers can use it in expression position, after ?: or as an
        // if branch, even though it always throws.
        throw FileAccessException("can't get external directory")
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getAppFilesDirOrShowError(context: Context, subDir: String?): File {
        // filesDir may throw NullPointerException; it is treated like a missing directory
        val rootDir = try {
            context.filesDir
        } catch (err: NullPointerException) {
            null
        }
        if (rootDir == null) {
            return fail()
        }
        val dir = File(rootDir, subDir)

        return if (dir.exists() || dir.mkdirs()) {
            dir
        } else {
            fail()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getExternalCacheDirOrShowError(context: Context, subDir: String?): File {
        val rootDir = context.externalCacheDir ?: return fail()
        val dir = File(rootDir, subDir)

        return if (dir.exists() || dir.mkdirs()) {
            dir
        } else {
            fail()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getExternalFilesDirOrShowError(context: Context, subDir: String?): File {
        // getExternalFilesDir may throw NullPointerException; it is treated like a missing directory
        val rootDir = try {
            context.getExternalFilesDir(null)
        } catch (err: NullPointerException) {
            null
        }
        if (rootDir == null) {
            return fail()
        }
        val dir = File(rootDir, subDir)

        return if (dir.exists() || dir.mkdirs()) {
            dir
        } else {
            fail()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getExternalStorageDirOrShowError(subDir: String?): File {
        val rootDir = Environment.getExternalStorageDirectory() ?: return fail()
        val dir = File(rootDir, subDir)
        return if (dir.exists() || dir.mkdirs()) {
            dir
        } else {
            fail()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getFilesDirOrShowError(srcFilesDir: String?, subDir: String?): File {
        val rootDir = File(srcFilesDir)
        val dir = File(rootDir, subDir)

        return if (dir.exists() || dir.mkdirs()) {
            dir
        } else {
            fail()
        }
    }

    private const val MAX_FILE_NAME_LENGTH = 250
    private const val FILE_NAME_EXCEPTIONS_REGULAR_EXPRESSION = "[\\\\|?*<\\\">+\\[\\]/':]"

    private val FILE_NAME_ANTIPATTERN: Pattern = Pattern
        .compile(FILE_NAME_EXCEPTIONS_REGULAR_EXPRESSION, Pattern.CASE_INSENSITIVE)

    @JvmStatic
    fun isFileNameSafe(name: CharSequence): Boolean {
        // Returns false for an empty name or one over 250 characters, such as a 251-character
        // name. Otherwise it returns true unless find() hits any of \ | ? * < " > + [ ] / ' :
        // anywhere in the name.
        if (TextUtils.isEmpty(name) || name.length > MAX_FILE_NAME_LENGTH) {
            return false
        }
        return !FILE_NAME_ANTIPATTERN.matcher(name).find()
    }
}
