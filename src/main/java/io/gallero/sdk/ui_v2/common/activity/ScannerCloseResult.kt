package io.gallero.sdk.ui_v2.common.activity

/**
 * Why a scanner screen closed without a scan result. The hosting activity maps each reason to its
 * activity result (see [BaseActivity]).
 */
sealed interface ScannerCloseResult

/** The user cancelled the scan (close button, back). */
object CancelScanning : ScannerCloseResult

/** The screen was dismissed by the SDK without a result (e.g. a forced close). */
object CloseReasonDismissed : ScannerCloseResult

/** The licence is invalid or lacks the feature the screen needs. */
object LicenseInvalid : ScannerCloseResult

/** The screen closed itself after its auto-cancel timeout. */
object SnappingTimeout : ScannerCloseResult

/** The screen closed because of an error, described by [error]. */
data class CloseReasonFailure(val error: String) : ScannerCloseResult
