package io.gallero.sdk

import android.content.Context
import appcontext.ContextProvider
import blobs.BlobFactory
import blobs.BlobManager
import io.gallero.sdk.barcode.ui.result.BarcodeScannerUiResultInternalLruStorage
import io.gallero.sdk.barcode.ui.result.BarcodeScannerUiResultInternalRepository
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.di.DiContainer
import io.gallero.sdk.persistence.StorageCryptingProvider
import results.ResultsRepository

/**
 * The SDK's services for one application [context]: the pieces that the screens and the
 * initializer build themselves from. Results live in process-wide storage, so a repository made
 * by another instance reads what this one stored.
 */
class AndroidSdkModule(context: Context) {

    val context: Context = context.applicationContext ?: context

    init {
        ContextProvider.setContext(this.context)
    }

    /**
     * This module, as handed to the screens' component builders.
     */
    fun sdkModule(): AndroidSdkModule = this

    fun getBlobManager(): BlobManager = BlobManager(context)

    fun getBlobFactory(): BlobFactory = BlobFactory(getBlobManager())

    /**
     * The streams of the storage settings in force (GalleroSDKInitializer.setFileEncryption).
     */
    fun storageCryptingProvider(): StorageCryptingProvider = StorageCryptingProvider(DiContainer.instance.getStorageSettings())

    @Suppress("UNCHECKED_CAST")
    fun <T> createResultsRepository(type: Class<T>): ResultsRepository<T> = when (type) {
        BarcodeScannerUiResultInternal::class.java ->
            BarcodeScannerUiResultInternalRepository(barcodeResultStorage) as ResultsRepository<T>

        else -> throw IllegalArgumentException("No results repository for ${type.name}")
    }

    companion object {
        private val barcodeResultStorage by lazy { BarcodeScannerUiResultInternalLruStorage() }
    }
}
