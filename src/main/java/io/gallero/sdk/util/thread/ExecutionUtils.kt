/*
 * Checks for the Android main thread and moves work onto it. Both functions compare the calling
 * thread's Looper with the main Looper. runOnUIThread runs the runnable inline on the main thread
 * and otherwise posts it to one shared main-looper Handler, and showToast uses it so a toast can
 * be requested from any thread.
 */
package io.gallero.sdk.util.thread

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

object ExecutionUtils {
    private val MAIN_LOOPER_HANDLER = Handler(Looper.getMainLooper())

    @JvmStatic
    @Throws(IllegalStateException::class)
    fun ensureMainThread() {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("Method must be called from the main thread")
        }
    }

    @JvmStatic
    fun runOnUIThread(runnable: Runnable) {
        // On the main thread the runnable finishes before this call returns; on any other thread
        // it runs later and asynchronously.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            MAIN_LOOPER_HANDLER.post(runnable)
        }
    }


    @JvmStatic
    fun showToast(context: Context?, @StringRes messageRes: Int) {
        runOnUIThread {
            Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
        }
    }

}
