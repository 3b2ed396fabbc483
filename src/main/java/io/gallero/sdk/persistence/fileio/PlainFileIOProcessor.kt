package io.gallero.sdk.persistence.fileio

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * The [FileIOProcessor] used when file encryption is off: plain file streams.
 */
class PlainFileIOProcessor : FileIOProcessor {
    override fun openInputStream(file: File): InputStream = FileInputStream(file)

    override fun openOutputStream(file: File): OutputStream = FileOutputStream(file)

    override fun isEncryptionEnabled(): Boolean = false
}
