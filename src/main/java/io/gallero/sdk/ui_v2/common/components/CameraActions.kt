package io.gallero.sdk.ui_v2.common.components

import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction

/** Toggles the flash. */
object FlashAction : ActionBarAction

/** Moves to the next zoom step. */
object ZoomAction : ActionBarAction

/** Switches between the front and back camera. */
object CameraModuleAction : ActionBarAction

/** Closes the scanner. */
object CloseAction : ActionBarAction
