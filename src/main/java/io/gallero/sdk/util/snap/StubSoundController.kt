/*
 * Implements SoundController with empty methods, so playBleepSound returns at once without any
 * sound or vibration.
 */
package io.gallero.sdk.util.snap

import android.net.Uri

class StubSoundController : SoundController {
    override suspend fun playBleepSound() {}

    override fun release() {}

    override fun setBleepEnabled(bleepEnabled: Boolean) {}

    override fun setBleepResId(bleepResId: Int) {}

    override fun setBleepUri(uri: Uri) {}

    override fun setUp() {}

    override fun setVibrationEnabled(vibrationEnabled: Boolean) {}
}
