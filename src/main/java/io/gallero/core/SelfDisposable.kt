/*
 * Creates a native object on demand through ctor and runs work against its pointer. After each
 * call it schedules dtor on the main looper once an idle timeout passes. Every call cancels the
 * pending disposal first, so calls arriving within the timeout reuse one native object.
 */
package io.gallero.core

import android.os.Handler
import android.os.Looper

public abstract class SelfDisposable(
    private val disposeTimeoutMs: Long = DISPOSE_TIMEOUT_MS
) {
    public companion object {
        private const val DISPOSE_TIMEOUT_MS = 5_000L;
    }

    /**
     * A value of 0 means no live native object exists.
     */
    private var nativeImplPtr = 0L;
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) };
    private val disposeRunnable: Runnable by lazy { Runnable { finalizeNative(); } };

    public abstract fun ctor(): Long;

    public abstract fun dtor(nativePtr: Long);

    public open fun configureNative(nativePtr: Long) {}

    @Synchronized
    private fun finalizeNative() {
        if (nativeImplPtr != 0L) {
            dtor(nativeImplPtr);
            nativeImplPtr = 0L;
        }
    }

    public fun finalize() = finalizeNative();

    @Synchronized
    public fun <T> runDisposing(recognizeFunc: (Long) -> T): T {
        handler.removeCallbacks(disposeRunnable);

        if (nativeImplPtr == 0L) {
            // configureNative runs once for each newly created native object, right after ctor.
            nativeImplPtr = ctor();
            configureNative(nativeImplPtr);
        }

        val ret = recognizeFunc(nativeImplPtr);
        // The timer restarts after every call. With the 5000 ms default, the object is freed 5 s
        // after the last call returns.
        handler.postDelayed(disposeRunnable, disposeTimeoutMs);

        return ret;
    }
}
