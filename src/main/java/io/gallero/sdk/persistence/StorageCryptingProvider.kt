package io.gallero.sdk.persistence

import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Hands the SDK's image store the streams of the configured [StorageSettings], so that stored
 * images are encrypted like every other SDK file ([isEnabled]).
 */
class StorageCryptingProvider(private val settings: StorageSettings) : CoreStreamProvider {

    fun isEnabled(): Boolean = settings.fileEncryptionEnabled

    override fun openOutputStream(file: File): OutputStream = settings.fileIOProcessor.openOutputStream(file)

    override fun openInputStream(file: File): InputStream = settings.fileIOProcessor.openInputStream(file)
}
