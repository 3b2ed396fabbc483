/*
 * Extension helpers for copying a stream into a file, reading storage capacity in bytes and
 * stripping a path's extension.
 */
@file:JvmName("FileUtilsKt")

package io.gallero.sdk.util

import android.os.StatFs
import java.io.File
import java.io.IOException
import java.io.InputStream

@Throws(IOException::class)
inline fun InputStream.copyToFileAndClose(outputFile: File) {
    // use closes both streams even if copying throws.
    use { input ->
        outputFile.outputStream().use { output ->
            input.copyTo(output)
        }
    }
}

fun getStorageFreeSpaceBytes(path: String): Long {
    return StatFs(path).run { availableBlocksLong * blockSizeLong }
}

fun getStorageTotalSpaceBytes(path: String): Long {
    return StatFs(path).run { blockCountLong * blockSizeLong }
}

fun File.pathWithoutExtension(): String {
    return path.substringBeforeLast(".")
}
