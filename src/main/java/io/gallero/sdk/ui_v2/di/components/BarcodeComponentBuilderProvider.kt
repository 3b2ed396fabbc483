package io.gallero.sdk.ui_v2.di.components

import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import modules.BarcodeModule

/**
 * The barcode scanner screen's component: injects the factory of its view models.
 */
class BarcodeComponent private constructor(
    private val appComponent: AppComponent,
    private val barcodeModule: BarcodeModule,
) {
    fun inject(holder: ViewModelFactoryHolder) {
        holder.factory = barcodeModule.provideViewModelFactory(appComponent.sdkModule)
    }

    class Builder internal constructor() {
        private var appComponent: AppComponent? = null
        private var barcodeModule: BarcodeModule? = null

        fun appComponent(component: AppComponent): Builder = apply { appComponent = component }

        fun barcodeModule(module: BarcodeModule): Builder = apply { barcodeModule = module }

        fun build(): BarcodeComponent = BarcodeComponent(
            checkNotNull(appComponent) { "appComponent must be set" },
            checkNotNull(barcodeModule) { "barcodeModule must be set" },
        )
    }
}

/** Builds the [BarcodeComponent]. */
object BarcodeComponentBuilderProvider {
    @JvmStatic
    fun builder(): BarcodeComponent.Builder = BarcodeComponent.Builder()
}
