package io.gallero.sdk

import io.gallero.sap.SDKLicenseErrorHandler
import io.gallero.sdk.util.log.Logger

/**
 * The handler that GalleroSDKInitializer installs in the SapManager: it logs every licence
 * failure and hands it on to the app's own handler, if one was set.
 */
internal class LicenseErrorHandlerWrapper(
    private val handler: SDKLicenseErrorHandler?,
    private val logger: Logger,
) : SDKLicenseErrorHandler {

    override fun handle(status: Int, code: Long, errorMessage: String) {
        logger.e("GalleroSDK", "License check failed (status $status, feature $code): $errorMessage")
        handler?.handle(status, code, errorMessage)
    }
}
