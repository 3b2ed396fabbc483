package processing

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.GeneralSecurityException

/**
 * Opens the SDK's files for reading and writing; an encrypting processor encrypts what it writes
 * and decrypts what it reads ([isEncryptionEnabled]).
 */
interface BaseFileIOProcessor {
    @Throws(IOException::class, GeneralSecurityException::class)
    fun openInputStream(file: File): InputStream

    @Throws(IOException::class, GeneralSecurityException::class)
    fun openOutputStream(file: File): OutputStream

    fun isEncryptionEnabled(): Boolean
}
