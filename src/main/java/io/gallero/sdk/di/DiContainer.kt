package io.gallero.sdk.di

import io.gallero.sdk.persistence.StorageSettings
import storage.PageStorageSettings

/**
 * The storage settings the SDK's services are built with (see io.gallero.sdk.AndroidSdkModule).
 */
class DiContainer private constructor() {

    @Volatile
    private var configuredStorageSettings: StorageSettings = StorageSettings.Builder().build()

    @Volatile
    private var configuredPageStorageSettings: PageStorageSettings = PageStorageSettings()

    fun getStorageSettings(): StorageSettings = configuredStorageSettings

    fun getPageStorageSettings(): PageStorageSettings = configuredPageStorageSettings

    fun setStorageSettings(settings: StorageSettings) {
        configuredStorageSettings = settings
    }

    fun setPageStorageSettings(settings: PageStorageSettings) {
        configuredPageStorageSettings = settings
    }

    companion object {
        @JvmStatic
        val instance: DiContainer = DiContainer()
    }
}
