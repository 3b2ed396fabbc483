package io.gallero.sdk.ui_v2.common.activity

/** Ends a screen as cancelled by the user. */
interface CancelCallback {
    fun cancel()
}

/** Ends a screen because the licence is invalid. */
interface InvalidLicenseCallback {
    fun cancelWithInvalidLicense()
}

/** Ends a screen because the SDK was not initialised. */
interface NotInitializedCallback {
    fun cancelWithNotInitialized()
}

/**
 * Lets the host close a running screen from outside: [forceClose] ends it without a result,
 * [submitCurrentResult] ends it with what it has scanned so far.
 */
interface ForceCloseCallback {
    fun forceClose()

    fun submitCurrentResult() {
        forceClose()
    }
}

/**
 * What a screen's activity result says: the result code, the result (null unless the scan
 * succeeded), and whether the screen was refused for an invalid licence or an uninitialised SDK.
 */
interface ScanResultCallback<T> {
    val resultCode: Int
    val result: T?
    val isLicenseInvalid: Boolean
    val sdkIsNotInitialized: Boolean
}
