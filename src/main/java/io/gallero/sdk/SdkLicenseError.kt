package io.gallero.sdk

/**
 * Error for an invalid license or a feature that is not available.
 */
class SdkLicenseError(val errorMessage: String? = null) : Error(errorMessage ?: "License is not valid or feature not available")
