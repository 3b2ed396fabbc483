package io.gallero.sdk.ui_v2.di.components

import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import modules.TextPatternConfigurationModule

/**
 * The text pattern scanner screen's component: injects the factory of its view model.
 */
class TextPatternComponent private constructor(
    private val scannerAppComponent: AppComponent,
    private val textPatternConfigurationModule: TextPatternConfigurationModule,
) {
    fun inject(holder: ViewModelFactoryHolder) {
        holder.factory = textPatternConfigurationModule.provideViewModelFactory(scannerAppComponent.sdkModule)
    }

    class Builder internal constructor() {
        private var scannerAppComponent: AppComponent? = null
        private var textPatternConfigurationModule: TextPatternConfigurationModule? = null

        fun scannerAppComponent(component: AppComponent): Builder = apply { scannerAppComponent = component }

        fun textPatternConfigurationModule(module: TextPatternConfigurationModule): Builder =
            apply { textPatternConfigurationModule = module }

        fun build(): TextPatternComponent = TextPatternComponent(
            checkNotNull(scannerAppComponent) { "scannerAppComponent must be set" },
            checkNotNull(textPatternConfigurationModule) { "textPatternConfigurationModule must be set" },
        )
    }
}

/** Builds the [TextPatternComponent]. */
object TextPatternComponentFactory {
    @JvmStatic
    fun builder(): TextPatternComponent.Builder = TextPatternComponent.Builder()
}
