package io.gallero.sdk.ui_v2.common.viewmodel

/**
 * An action of a screen's action bar or sheet, handled by the screen's view model
 * (GalleroComposeCameraViewModel.onAction).
 */
interface ActionBarAction
