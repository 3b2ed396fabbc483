package io.gallero.sdk.ui_v2.di.components

import io.gallero.sdk.ui_v2.common.utils.ImageFetcherFactoryHolder
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import modules.ArgumentsModule
import modules.CroppingHostModule
import modules.CroppingModule
import modules.DocumentModule

/**
 * The document scanner's component (DocumentScannerView): injects the factory of its host view
 * model and the loader of the page images.
 */
class DocumentComponent private constructor(
    private val appComponent: AppComponent,
    private val module: DocumentModule,
) {
    fun injectViewModelFactory(holder: ViewModelFactoryHolder) {
        holder.factory = module.provideViewModelFactory(appComponent.sdkModule)
    }

    fun injectImageFetcherFactory(holder: ImageFetcherFactoryHolder) {
        holder.factory = module.provideImageFetcherFactory(appComponent.sdkModule)
    }

    class Builder internal constructor() {
        private var appComponent: AppComponent? = null
        private var module: DocumentModule? = null

        fun appComponent(component: AppComponent): Builder = apply { appComponent = component }

        fun module(module: DocumentModule): Builder = apply { this.module = module }

        fun build(): DocumentComponent = DocumentComponent(
            checkNotNull(appComponent) { "appComponent must be set" },
            checkNotNull(module) { "module must be set" },
        )
    }
}

/** Builds the [DocumentComponent]. */
object DocumentComponentProvider {
    @JvmStatic
    fun builder(): DocumentComponent.Builder = DocumentComponent.Builder()
}

/**
 * The component of one screen of the document scanner (the navigation arguments of its
 * destination): injects the factory of the screen's view model.
 */
class ArgumentsComponent private constructor(
    private val appComponent: AppComponent,
    private val module: ArgumentsModule,
) {
    fun inject(holder: ViewModelFactoryHolder) {
        holder.factory = module.provideViewModelFactory(appComponent.sdkModule)
    }

    class Builder internal constructor() {
        private var appComponent: AppComponent? = null
        private var module: ArgumentsModule? = null

        fun appComponent(component: AppComponent): Builder = apply { appComponent = component }

        fun module(module: ArgumentsModule): Builder = apply { this.module = module }

        fun build(): ArgumentsComponent = ArgumentsComponent(
            checkNotNull(appComponent) { "appComponent must be set" },
            checkNotNull(module) { "module must be set" },
        )
    }
}

/** Builds the [ArgumentsComponent]. */
object ArgumentsComponentProvider {
    @JvmStatic
    fun builder(): ArgumentsComponent.Builder = ArgumentsComponent.Builder()
}

/**
 * The cropping screen's own component (CroppingView): injects the factory of its host view model
 * and the loader of the page images.
 */
class CroppingComponent private constructor(
    private val appComponent: AppComponent,
    private val module: CroppingModule,
) {
    fun inject(holder: ViewModelFactoryHolder) {
        holder.factory = module.provideViewModelFactory(appComponent.sdkModule)
    }

    fun inject(holder: ImageFetcherFactoryHolder) {
        holder.factory = module.provideImageFetcherFactory(appComponent.sdkModule)
    }

    class Builder internal constructor() {
        private var appComponent: AppComponent? = null
        private var module: CroppingModule? = null

        fun dependency(component: AppComponent): Builder = apply { appComponent = component }

        fun module(module: CroppingModule): Builder = apply { this.module = module }

        fun build(): CroppingComponent = CroppingComponent(
            checkNotNull(appComponent) { "dependency must be set" },
            checkNotNull(module) { "module must be set" },
        )
    }
}

/** Builds the [CroppingComponent]. */
object CroppingComponentBuilderProvider {
    @JvmStatic
    fun builder(): CroppingComponent.Builder = CroppingComponent.Builder()
}

/**
 * The component of the cropping screen under its own host: injects the factory of the screen's
 * view model.
 */
class CroppingHostComponent private constructor(
    private val appComponent: AppComponent,
    private val module: CroppingHostModule,
) {
    fun inject(holder: ViewModelFactoryHolder) {
        holder.factory = module.provideViewModelFactory(appComponent.sdkModule)
    }

    class Builder internal constructor() {
        private var appComponent: AppComponent? = null
        private var module: CroppingHostModule? = null

        fun dependency(component: AppComponent): Builder = apply { appComponent = component }

        fun module(module: CroppingHostModule): Builder = apply { this.module = module }

        fun build(): CroppingHostComponent = CroppingHostComponent(
            checkNotNull(appComponent) { "dependency must be set" },
            checkNotNull(module) { "module must be set" },
        )
    }
}

/** Builds the [CroppingHostComponent]. */
object CroppingHostComponentBuilderProvider {
    @JvmStatic
    fun builder(): CroppingHostComponent.Builder = CroppingHostComponent.Builder()
}
