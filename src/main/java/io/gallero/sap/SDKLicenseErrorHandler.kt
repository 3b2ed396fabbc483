package io.gallero.sap

/**
 * Handles license errors.
 */
interface SDKLicenseErrorHandler {
    /**
     * Called with the result of an SDK license evaluation.
     *
     * @param status given status code of the SDK license evaluation
     */
    fun handle(status: Int, code: Long, errorMessage: String) {}
}
