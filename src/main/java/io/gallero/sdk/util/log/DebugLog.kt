package io.gallero.sdk.util.log

import android.app.Application
import android.util.Log

/**
 * The SDK's logger when logging is on (GalleroSDKInitializer.setLogging): writes to the Android
 * log.
 */
class DebugLog(application: Application) : Logger {

    private val prefix = application.packageName

    override fun d(tag: String?, message: String?) {
        Log.d(tag, message ?: "")
    }

    override fun i(tag: String?, message: String?) {
        Log.i(tag, message ?: "")
    }

    override fun w(tag: String?, message: String?) {
        Log.w(tag, message ?: "")
    }

    override fun e(tag: String?, message: String?) {
        Log.e(tag, message ?: "")
    }

    override fun logException(throwable: Throwable?) {
        Log.e(prefix, throwable?.message ?: "", throwable)
    }

    override fun logMethod() {
        val caller = Throwable().stackTrace.getOrNull(1) ?: return
        Log.v(prefix, "${caller.className}.${caller.methodName}")
    }
}
