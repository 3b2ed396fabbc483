package io.gallero.sdk.ui_v2.common.viewmodel

import androidx.lifecycle.ViewModelProvider

/**
 * Receives the view model factory of a screen's component (its inject), from which the screen
 * takes its view model.
 */
class ViewModelFactoryHolder {
    lateinit var factory: ViewModelProvider.Factory
}
