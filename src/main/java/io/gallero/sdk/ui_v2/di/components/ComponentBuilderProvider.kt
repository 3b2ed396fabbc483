package io.gallero.sdk.ui_v2.di.components

import io.gallero.sdk.AndroidSdkModule

/**
 * The SDK's application-wide services, as the screens' components use them.
 */
class AppComponent private constructor(val sdkModule: AndroidSdkModule) {

    class Builder internal constructor() {
        private var sdkModule: AndroidSdkModule? = null

        fun androidSdkModule(module: AndroidSdkModule): Builder = apply { sdkModule = module }

        fun build(): AppComponent = AppComponent(checkNotNull(sdkModule) { "androidSdkModule must be set" })
    }
}

/** Builds the [AppComponent]. */
object ComponentBuilderProvider {
    @JvmStatic
    fun builder(): AppComponent.Builder = AppComponent.Builder()
}
