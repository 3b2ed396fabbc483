package com.obsatro.ttgofleet.authsdk

import android.content.Context
import com.obsatro.ttgofleet.authsdk.internal.TomTomGoFleetClientImpl

/**
 * The client for interacting with the TomTom GO Fleet app.
 */
interface TomTomGoFleetClient {
    companion object {
        /**
         * Get a TomTomGoFleetClient instance.
         *
         * @param context instance to get the application context.
         * @return Interface to interact with the TomTom GO Fleet app.
         */
        @JvmStatic
        fun getClient(context: Context): TomTomGoFleetClient {
            // Every call returns the same shared object, so the context set by the latest caller
            // replaces any earlier one.
            val clientImpl = TomTomGoFleetClientImpl
            // Passes the application context so a short-lived context such as an Activity is not
            // held by the long-lived object.
            clientImpl.context = context.applicationContext
            return clientImpl
        }
    }

    /**
     * Get the TomTom GO Fleet app version code.
     *
     * @return Version.
     */
    val version: Int?

    /**
     * Connect to the TomTom GO Fleet app.
     *
     * @param partnerInfo Partner information to confirm usage.
     * @param listener Call-back to be invoked when connection status changes.
     */
    fun connect(partnerInfo: PartnerInfo, listener: ConnectionStatusListener)

    /**
     * Disconnect from the TomTom GO Fleet app.
     */
    fun disconnect()

    /**
     * Update the partnerInfo
     *
     * @param partnerInfo Partner information to confirm usage.
     */
    fun updatePartnerInfo(partnerInfo: PartnerInfo): Boolean

    /**
     * Get the authentication manager.
     *
     * @return AuthenticationManager object which provides authentication services.
     */
    val authenticationManager: AuthenticationManager?
}
