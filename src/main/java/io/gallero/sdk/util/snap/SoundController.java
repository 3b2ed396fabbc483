package io.gallero.sdk.util.snap;

import android.net.Uri;

import androidx.annotation.RawRes;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import v9.k_2;
import v9.l_2;

public interface SoundController {
    void setBleepUri(@k_2 Uri soundUrl);

    void setBleepResId(@RawRes int soundRes);

    void setVibrationEnabled(boolean useVibrator);

    void setUp();

    void setBleepEnabled(boolean useBleeper);

    /**
     * Suspend function: it may return a suspension marker instead of Unit; call it from a
     * coroutine.
     */
    @l_2
    Object playBleepSound(@k_2 Continuation<? super Unit> continuation);

    void release();
}
