package io.gallero.sdk.ui_v2.common.viewmodel

/**
 * What a scanner view model reports to its screen: a scan result ([Success]), a failure that ends
 * the screen ([Failure]), or a request to close it for a [reason] ([Action]).
 */
sealed interface ViewModelResult<out T, out R> {
    data class Success<out T>(val value: T) : ViewModelResult<T, Nothing>

    data class Failure(val error: ViewModelError) : ViewModelResult<Nothing, Nothing>

    data class Action<out R>(val reason: R) : ViewModelResult<Nothing, R>
}

/** Why a view model failed. */
enum class ViewModelError {
    /** The licence is invalid or lacks the screen's feature. */
    LicenseError,
}

/** Why a view model asks its screen to close. */
enum class ResultReason {
    /** Closed from outside (force close). */
    Close,

    /** The screen's auto-cancel timeout ran out. */
    AutoCancel,
}
