package io.gallero.sap

import java.util.Date

/**
 * What [SapManager.getLicenseState] reports: the licence [status], its [expirationDate] (null when
 * unknown) and the core's [errorMessage]. Only [Status.StatusOkay] and [Status.StatusTrial] are
 * valid.
 */
class LicenseState(
    val status: Status,
    val expirationDate: Date?,
    val errorMessage: String?,
) {
    val isValid: Boolean
        get() = status == Status.StatusOkay || status == Status.StatusTrial

    val description: String
        get() = "License status: ${status.name}" +
                (expirationDate?.let { ", expires: $it" } ?: "") +
                (errorMessage?.takeIf { it.isNotEmpty() }?.let { ", $it" } ?: "")

    override fun toString(): String = description
}
