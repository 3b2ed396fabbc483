package io.gallero.sdk.persistence

import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.PlainFileIOProcessor

/**
 * How the SDK stores its files: whether they are encrypted, and the [fileIOProcessor] that reads
 * and writes them. Encryption needs a processor that encrypts; without one, files stay plain.
 */
class StorageSettings private constructor(
    val fileEncryptionEnabled: Boolean,
    val fileIOProcessor: FileIOProcessor,
) {
    class Builder {
        private var fileEncryptionEnabled = false
        private var fileIOProcessor: FileIOProcessor? = null

        fun enableFileEncryption(enable: Boolean): Builder = apply { fileEncryptionEnabled = enable }

        fun setFileIOProcessor(processor: FileIOProcessor): Builder = apply { fileIOProcessor = processor }

        fun build(): StorageSettings {
            val processor = fileIOProcessor?.takeIf { fileEncryptionEnabled } ?: PlainFileIOProcessor()
            return StorageSettings(processor.isEncryptionEnabled(), processor)
        }
    }
}
