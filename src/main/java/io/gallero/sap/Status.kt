package io.gallero.sap

import android.util.SparseArray

enum class Status(val code: Int) {
    /**
     * The license is valid.
     */
    StatusOkay(0),
    /**
     * Trial license.
     */
    StatusTrial(1),
    /**
     * No license key set.
     */
    StatusFailureNotSet(10),
    /**
     * License key info is corrupted.
     */
    StatusFailureCorrupted(11),
    /**
     * License key is valid on a different operating system.
     */
    StatusFailureWrongOS(12),
    /**
     * License key is valid for a different application identifier.
     */
    StatusFailureAppIDMismatch(13),
    /**
     * The license has expired.
     */
    StatusFailureExpired(14),
    ;

    companion object {
        /**
         * Filled once from all entries; codes are unique, so no entry overwrites another.
         */
        private val codeToStatus = SparseArray<Status>()

        init {
            for (foo in entries) {
                codeToStatus.put(foo.code, foo)
            }
        }

        @JvmStatic
        fun getByCode(code: Int): Status {
            // Codes without an entry, such as 2 through 9, throw IllegalStateException rather than
            // returning null.
            return codeToStatus[code] ?: error("No Status for code: $code")
        }
    }
}
