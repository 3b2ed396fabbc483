package io.gallero.sdk

import android.app.Application
import io.gallero.sap.LicenseState
import io.gallero.sdk.util.log.Logger

/**
 * The set-up calls that every SDK initializer offers before [initialize].
 */
interface SdkInitializerApi {
    fun setCameraEnabled(enable: Boolean): SdkInitializerApi

    fun setLogging(useLog: Boolean, enableNativeLogging: Boolean = false): SdkInitializerApi

    fun useLogger(logger: Logger): SdkInitializerApi

    /**
     * Initialises the SDK for [application] and reports the state of the installed licence.
     */
    fun initialize(application: Application): LicenseState
}

/**
 * A builder-style initializer whose set-up calls return the initializer itself ([T]).
 */
interface Configurable<T : Configurable<T>>

/**
 * Whether the SDK has been initialised in this process.
 */
interface InitializationStatus {
    fun isInitialized(): Boolean
}
