package com.obsatro.ttgofleet.authsdk.internal

import android.os.RemoteException
import android.util.Log
import com.obsatro.ttgofleet.authsdk.AuthenticationManager
import com.obsatro.ttgofleet.authsdk.AuthenticationStatusListener
import com.obsatro.ttgofleet.authsdk.Configuration
import com.obsatro.ttgofleet.authsdk.IAuthService
import com.obsatro.ttgofleet.authsdk.Token
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Single instance, so the listeners, status and service are shared by every caller in the process.
 */
object TTGoFleetAuthenticationManager : AuthenticationManager {
    private const val TAG = "AuthenticationManager"

    var authService: IAuthService? = null

    /**
     * As a set, adding the same listener twice registers it once.
     */
    private val listeners = CopyOnWriteArraySet<AuthenticationStatusListener>()

    /**
     * Status reported to listeners before any change is notified.
     */
    var authStatus: Int = AuthenticationStatusListener.ERROR_NOT_CONNECTED

    /**
     * Add a listener for authentication events.
     *
     * @param authenticationStatusListener Listener object to add.
     */
    override fun addAuthenticationStatusListener(
        authenticationStatusListener: AuthenticationStatusListener
    ) {
        listeners.add(authenticationStatusListener)
        // A new listener receives the current status at once rather than waiting for the next
        // change.
        authenticationStatusListener.onAuthenticationStatusChanged(authStatus)
    }

    internal fun notifyAuthStatusChanged(status: Int) {
        // Stored before notifying so listeners added later start from this value.
        authStatus = status
        listeners.forEach {
            it.onAuthenticationStatusChanged(status)
        }
    }

    /**
     * Remove a listener for authentication events.
     *
     * @param authenticationStatusListener Listener object to remove.
     */
    override fun removeAuthenticationStatusListener(
        authenticationStatusListener: AuthenticationStatusListener
    ) {
        listeners.remove(authenticationStatusListener)
    }

    /**
     * Start the user login process.
     * @return The service's result, or false if the service is not ready or the call failed.
     */
    override fun requestUserLogin(): Boolean {
        // With no service, fails fast without attempting the remote call.
        if (authService == null) {
            Log.i(TAG, "Service not ready")
            return false
        }
        // A RemoteException yields false, and ?: false also covers a null result if authService is
        // cleared between the check and the call.
        return try {
            authService?.requestUserLogin()
        } catch (e: RemoteException) {
            Log.e(TAG, "requestUserLogin failed : ${e.message}")
            false
        } ?: false
    }

    /**
     * Send the token to the auth service.
     * @param token the token as a string.
     * @return The service's result, or false if the service is not ready or the call failed.
     */
    override fun setToken(token: String): Boolean {
        if (authService == null) {
            Log.i(TAG, "Service not ready")
            return false
        }
        return try {
            // The string is wrapped in a Parcelable Token for the remote call.
            authService?.sendToken(Token(token))
        } catch (e: RemoteException) {
            Log.e(TAG, "setToken failed : ${e.message}")
            false
        } ?: false
    }

    /**
     * Send the configuration to the auth service.
     * @param configuration the configuration to be applied.
     * @return The service's result, or false if the service is not ready or the call failed.
     */
    override fun setConfiguration(configuration: Configuration): Boolean {
        if (authService == null) {
            Log.i(TAG, "Service not ready")
            return false
        }
        return try {
            authService?.sendConfiguration(configuration)
        } catch (e: RemoteException) {
            Log.e(TAG, "setConfiguration failed : ${e.message}")
            false
        } ?: false
    }
}
