package io.gallero.sdk.ui_v2.di.components

import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import modules.CreditCardConfigurationModule

/**
 * The credit card scanner screen's component: injects the factory of its view model.
 */
class CreditCardComponent private constructor(
    private val appComponent: AppComponent,
    private val configurationModule: CreditCardConfigurationModule,
) {
    fun inject(holder: ViewModelFactoryHolder) {
        holder.factory = configurationModule.provideViewModelFactory(appComponent.sdkModule)
    }

    class Builder internal constructor() {
        private var appComponent: AppComponent? = null
        private var configurationModule: CreditCardConfigurationModule? = null

        fun appComponent(component: AppComponent): Builder = apply { appComponent = component }

        fun configurationModule(module: CreditCardConfigurationModule): Builder = apply { configurationModule = module }

        fun build(): CreditCardComponent = CreditCardComponent(
            checkNotNull(appComponent) { "appComponent must be set" },
            checkNotNull(configurationModule) { "configurationModule must be set" },
        )
    }
}

/** Builds the [CreditCardComponent]. */
object CreditCardComponentBuilderProvider {
    @JvmStatic
    fun builder(): CreditCardComponent.Builder = CreditCardComponent.Builder()
}
