package io.gallero.sdk.ui_v2.common.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

/**
 * Gives injectViewModel the factory that builds a screen's view models, for the navigation
 * arguments of the destination.
 */
fun interface ViewModelInjector {
    fun factory(arguments: Bundle): ViewModelProvider.Factory
}
