/*
 * Contract for a bleep and vibration feedback player with source setters, toggles, setUp, play and
 * release.
 */
package io.gallero.sdk.util.snap;

import android.net.Uri;

import androidx.annotation.RawRes;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SoundController {
    void setBleepUri(@NonNull Uri soundUrl);

    void setBleepResId(@RawRes int soundRes);

    void setVibrationEnabled(boolean useVibrator);

    void setUp();

    void setBleepEnabled(boolean useBleeper);

    /**
     * Continuation parameter and Object return are the shape of a Kotlin suspend function; a
     * suspended call returns COROUTINE_SUSPENDED.
     */
    @Nullable
    Object playBleepSound(@NonNull Continuation<? super Unit> continuation);

    void release();
}
