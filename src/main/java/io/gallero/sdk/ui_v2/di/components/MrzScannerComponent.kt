package io.gallero.sdk.ui_v2.di.components

import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import modules.MrzModule

/**
 * The MRZ scanner screen's component: injects the factory of its view model.
 */
class MrzScannerComponent private constructor(
    private val scannerAppComponent: AppComponent,
    private val mrzModule: MrzModule,
) {
    fun inject(holder: ViewModelFactoryHolder) {
        holder.factory = mrzModule.provideViewModelFactory(scannerAppComponent.sdkModule)
    }

    class Builder internal constructor() {
        private var scannerAppComponent: AppComponent? = null
        private var mrzModule: MrzModule? = null

        fun scannerAppComponent(component: AppComponent): Builder = apply { scannerAppComponent = component }

        fun mrzModule(module: MrzModule): Builder = apply { mrzModule = module }

        fun build(): MrzScannerComponent = MrzScannerComponent(
            checkNotNull(scannerAppComponent) { "scannerAppComponent must be set" },
            checkNotNull(mrzModule) { "mrzModule must be set" },
        )
    }
}

/** Builds the [MrzScannerComponent]. */
object MrzScannerComponentImpl {
    @JvmStatic
    fun builder(): MrzScannerComponent.Builder = MrzScannerComponent.Builder()
}
