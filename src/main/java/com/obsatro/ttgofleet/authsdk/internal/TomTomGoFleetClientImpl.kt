/*
 * Finds an installed navigation app that exposes a known auth service, binds to it over Android
 * IPC, and relays connection and authentication status to a caller-supplied listener and to
 * TTGoFleetAuthenticationManager. The usual path is connect, then bindService and
 * retrieveAuthServiceIntent, then the system calls onServiceConnected, which runs connectToService
 * and registers a lifecycle listener. The singleton shares connectionStatus, authStatus,
 * authService and partnerInfo across all these steps. context must be assigned before connect is
 * called, because it is lateinit. The object is itself the remote status-listener stub, so the
 * service calls onAuthStatusChanged on it directly.
 */
package com.obsatro.ttgofleet.authsdk.internal

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.obsatro.ttgofleet.authsdk.AuthenticationManager
import com.obsatro.ttgofleet.authsdk.AuthenticationStatusListener
import com.obsatro.ttgofleet.authsdk.ConnectionStatusListener
import com.obsatro.ttgofleet.authsdk.IAuthService
import com.obsatro.ttgofleet.authsdk.IAuthStatusChangedListener
import com.obsatro.ttgofleet.authsdk.ILifeCycleChangedListener
import com.obsatro.ttgofleet.authsdk.PartnerInfo
import com.obsatro.ttgofleet.authsdk.TomTomGoFleetClient

/**
 * The singleton keeps the assigned Context for its whole life, which this lint check would
 * otherwise report.
 */
@SuppressLint("StaticFieldLeak")
object TomTomGoFleetClientImpl : IAuthStatusChangedListener.Stub(), TomTomGoFleetClient {

    /**
     * Returns early when no proxy is held. After unbinding, the status is ERROR_NO_SERVICE_FOUND,
     * so the next connect binds again; no listener is notified here.
     */
    internal fun unbindService() {
        if (authService == null) {
            Log.w(TAG, "There is no bound service")
            return
        }
        try {
            // Context.unbindService throws IllegalArgumentException when the connection is not
            // registered, which is why that exception is swallowed below.
            context.unbindService(connection)
        } catch (e: IllegalArgumentException) {
            // Already unbound: ignore
        }
        TTGoFleetAuthenticationManager.authService = null
        authService = null
        connectionStatus = ConnectionStatusListener.ERROR_NO_SERVICE_FOUND
    }

    /**
     * The listener and partnerInfo are stored before dispatch, so binding callbacks reach this
     * listener and connectToService sends this partnerInfo. Any status other than the three
     * handled values does nothing.
     */
    override fun connect(partnerInfo: PartnerInfo, connectionStatusListener: ConnectionStatusListener) {
        this.connectionStatusListener = connectionStatusListener
        this.partnerInfo = partnerInfo

        when (connectionStatus) {
            ConnectionStatusListener.ERROR_NO_SERVICE_FOUND -> bindService()
            ConnectionStatusListener.DISCONNECTED -> connectToService()
            ConnectionStatusListener.CONNECTED -> updatePartnerInfo(partnerInfo)
        }
    }
    /**
     * Leaves the binding in place, so a later connect sees DISCONNECTED and calls connectToService
     * without rebinding.
     */
    override fun disconnect() {
        if (isConnected()) {
            disconnectFromService()
        } else {
            Log.w(TAG, "Trying to disconnect when not connected")
        }
    }

    override val authenticationManager: AuthenticationManager? get() = runIfConnected(
        "getAuthenticationManager",
        null

    ) { TTGoFleetAuthenticationManager }

    /**
     * Returns null when not connected or when the remote call throws. A remote value equal to
     * STATE_AUTH_SERVICE_DESTROY (0) is reported as 1; any other value passes through unchanged.
     */
    override val version: Int? get() = runIfConnected("getVersion", null) {
        when (val version = authService?.version) {
            STATE_AUTH_SERVICE_DESTROY -> 1
            else -> version
        }
    }

    override fun updatePartnerInfo(partnerInfo: PartnerInfo): Boolean {
        this.partnerInfo = partnerInfo // cached so it is sent again when connecting to the AuthService
        return runIfConnected("updatePartnerInfo", false) {
            authService?.sendPartnerInfo(this.partnerInfo) ?: false
        }
    }

    /**
     * Invoked by the remote service, because connectToService registers this object as its status
     * listener.
     */
    override fun onAuthStatusChanged(authStatus: Int) {
        this.authStatus = authStatus
        notifyAuthStatusChanged()
    }

    // region Private Section
    private const val TAG = "TTGoFleetClient"
    private const val AUTH_SERVICE_CLASS_NAME = "com.obsatro.navui.ttproauthport.TTProAuthService"

    /**
     * The lifecycle value that triggers teardown in setupLifeCycleListener; version also remaps
     * this value.
     */
    private const val STATE_AUTH_SERVICE_DESTROY = 0

    lateinit var context: Context

    // Packages that may host the auth service
    @Suppress("SpellCheckingInspection")
    private val GO_FLEET_PKG_LIST = arrayOf(
        "com.obsatro.gplay.navapp.gotruck",
        "com.obsatro.gplay.navapp.gofleet"
    )

    /**
     * One local Binder instance, passed to every remote connect call.
     */
    private val binder = Binder()

    /**
     * Starts at ERROR_NO_SERVICE_FOUND, so the first connect goes through bindService.
     */
    private var connectionStatus: Int = ConnectionStatusListener.ERROR_NO_SERVICE_FOUND
    private var authStatus: Int = AuthenticationStatusListener.ERROR_NOT_CONNECTED

    internal var authService: IAuthService? = null
    private var connectionStatusListener: ConnectionStatusListener? = null
    internal var partnerInfo = PartnerInfo()

    /**
     * When the service reports destroy, the client disconnects before unbinding. The order
     * matters, because disconnectFromService calls through authService and unbindService sets it
     * to null.
     */
    private fun setupLifeCycleListener() {
        try {
            authService?.addLifecycleListener(object : ILifeCycleChangedListener.Stub() {
                override fun onLifeCycleChanged(stateServiceDestroy: Int) {
                    if (stateServiceDestroy == STATE_AUTH_SERVICE_DESTROY) {
                        disconnectFromService()
                        unbindService()
                    }
                }
            })
        } catch (e: RemoteException) {
            Log.e(TAG, "setupLifeCycleListener failed : " + e.message)
        }
    }

    /**
     * The status comes from the remote disconnect, or DISCONNECTED if there is no proxy. Both the
     * success and failure branches reset authStatus, detach the manager and notify.
     */
    internal fun disconnectFromService() {
        try {
            connectionStatus = authService?.disconnect() ?: ConnectionStatusListener.DISCONNECTED
            authService?.removeAuthStatusChangedListener()
            authStatus = AuthenticationStatusListener.ERROR_NOT_CONNECTED
            TTGoFleetAuthenticationManager.authService = null

            notifyConnectionStatusChanged()
            notifyAuthStatusChanged()
        } catch (e: RemoteException) {
            Log.e(TAG, "disconnect failed : " + e.message)
            connectionStatus = ConnectionStatusListener.DISCONNECTED
            authStatus = AuthenticationStatusListener.ERROR_NOT_CONNECTED
            TTGoFleetAuthenticationManager.authService = null
            notifyConnectionStatusChanged()
            notifyAuthStatusChanged()
        }
        // The listener is cleared only after the notifications, so it still receives the final
        // status; a later connect must supply a new one.
        connectionStatusListener = null

    }

    private fun isConnected(): Boolean {
        return connectionStatus == ConnectionStatusListener.CONNECTED
    }

    /**
     * A package matches only if its name is in GO_FLEET_PKG_LIST and it declares a service with
     * the auth service class name.
     */
    private fun isMatch(it: PackageInfo): Boolean {
        if (!GO_FLEET_PKG_LIST.contains(it.packageName)) return false

        it.services?.forEach { serviceInfo ->
            if (serviceInfo?.name == AUTH_SERVICE_CLASS_NAME) {
                return true
            }
        }
        return false
    }

    private fun notifyAuthStatusChanged() {
        Log.d(TAG, "Auth Status = $authStatus")
        TTGoFleetAuthenticationManager.notifyAuthStatusChanged(authStatus)
    }

    private fun notifyConnectionStatusChanged() {
        Log.d(TAG, "Connection Status = $connectionStatus")
        connectionStatusListener?.onConnectionStatusChanged(connectionStatus)
    }

    /**
     * Any exception thrown by action is logged and replaced by defaultValue. For example, a
     * RemoteException inside updatePartnerInfo makes it return false.
     */
    private inline fun <R> runIfConnected(methodName: String, defaultValue: R, action: () -> R): R {
        return if (isConnected()) {
            val result = runCatching { action() }
            result.onFailure { throwable ->
                Log.e(TAG, "$methodName : ${throwable.message}")
            }
            result.getOrDefault(defaultValue)
        } else {
            defaultValue
        }
    }

    private fun bindService() {
        // An existing proxy means the service is still bound, so connectToService runs without
        // binding again.
        if (authService != null) {
            connectToService()
        } else {
            val intent = retrieveAuthServiceIntent()
            // The bind fails here when no matching package is installed or bindService returns
            // false; either way the listener hears ERROR_NO_SERVICE_FOUND.
            if (intent == null || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Log.w(TAG, "unable to start Go Fleet app")
                // even a failed bind must be released with unbindService
                if (intent != null) context.unbindService(connection)
                connectionStatus = ConnectionStatusListener.ERROR_NO_SERVICE_FOUND
                notifyConnectionStatusChanged()
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun retrieveAuthServiceIntent(): Intent? {
        var authServiceIntent: Intent? = null
        val packageInfoList = context.packageManager
            .getInstalledPackages(PackageManager.GET_SERVICES)
        // The first match is taken in the order the package manager returns packages. If both
        // listed packages qualify, whichever comes first wins.
        val target = packageInfoList.firstOrNull(::isMatch)
        target?.let {
            authServiceIntent = Intent().apply {
                setComponent(
                    ComponentName(
                        it.packageName,
                        AUTH_SERVICE_CLASS_NAME
                    )
                )
            }
        }
        return authServiceIntent
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.i(TAG, "Service bind to GoTruckApp")
            authService = IAuthService.Stub.asInterface(service)
            // DISCONNECTED is set first, so the status stays correct if connectToService cannot
            // reach the service.
            connectionStatus = ConnectionStatusListener.DISCONNECTED
            authStatus = AuthenticationStatusListener.TOKEN_NOT_SET
            connectToService()
            setupLifeCycleListener()
        }

        // Clearing authService means the next connect goes to bindService, which looks up the
        // package and binds again.
        override fun onServiceDisconnected(name: ComponentName) {
            Log.i(TAG, "Service unbind from GoTruckApp")
            TTGoFleetAuthenticationManager.authService = null
            authService = null
            connectionStatus = ConnectionStatusListener.ERROR_NO_SERVICE_FOUND
            authStatus = AuthenticationStatusListener.ERROR_NOT_CONNECTED
            notifyConnectionStatusChanged()
            notifyAuthStatusChanged()
        }
    }

    /**
     * The remote connect returns the new status. Only a CONNECTED result hands the proxy to the
     * manager. The partner info is always sent, but runIfConnected makes that a no-op returning
     * false when the client is not connected.
     */
    private fun connectToService() {
        try {
            connectionStatus = authService?.connect(binder) ?: ConnectionStatusListener.DISCONNECTED
            if (isConnected()) {
                authStatus = AuthenticationStatusListener.TOKEN_NOT_SET
                TTGoFleetAuthenticationManager.authService = authService
            }
            updatePartnerInfo(partnerInfo)
            // The status listener is registered even when connect did not return CONNECTED.
            authService?.setAuthStatusChangedListener(this)
        } catch (e: RemoteException) {
            Log.e(TAG, "connect failed : " + e.message)
            connectionStatus = ConnectionStatusListener.DISCONNECTED
            authStatus = AuthenticationStatusListener.ERROR_NOT_CONNECTED
        }
        // Both listeners are notified whether connect succeeded or threw.
        notifyConnectionStatusChanged()
        notifyAuthStatusChanged()
    }
    //endregion
}
