/*
 * Plays an optional bleep sound and an optional short vibration, and suspends the caller until the
 * sound has finished. The enable flags and source setters prepare a MediaPlayer and a Vibrator
 * ahead of time. playBleepSound fires the vibration, rebuilds the player from the current source
 * and resumes the coroutine from the player's completion listener. When this is registered as a
 * lifecycle observer, ON_START prepares whatever is enabled and ON_STOP releases both, so no
 * vibration occurs between release and the next setUp.
 */
package io.gallero.sdk.util.snap

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.annotation.AnyRes
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.suspendCancellableCoroutine
import io.gallero.sdk.R

class SoundControllerImpl internal constructor(
    private val context: Context,
    @AnyRes private var bleepResId: Int? = R.raw.bleep,
    private var bleepUri: Uri? = null
) : SoundController, LifecycleObserver {
    companion object {
        /**
         * Used only below API 29: for the one-shot effect on API 26–28 and for the legacy vibrate
         * call before API 26.
         */
        const val vibrationDurationMs = 100L
    }

    constructor(context: Context) : this(context, R.raw.bleep)
    constructor(context: Context, bleepResId: Int) : this(context, bleepResId, null)
    constructor(context: Context, bleepUri: Uri) : this(context, null, bleepUri)

    /**
     * Starts false, and only setBleepEnabled changes it; while it is false, playBleepSound resumes
     * at once without sound.
     */
    private var bleepEnabled = false
    private var mediaPlayer: MediaPlayer? = null

    private var vibrationEnabled = false
    /**
     * Only a granted result is cached: once true it is never checked again, while a false result
     * is checked again on every play.
     */
    private var hasVibrationPermission = false
    private var vibrator: Vibrator? = null
    // Held as Any so the field does not reference VibrationEffect on older API levels
    private var vibrationEffect: Any? = null

    private fun bleepRelease() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun doBleeperSetUp() {
        // Both sources can be null only through the internal constructor, because each setter
        // leaves exactly one of them set.
        if (bleepUri == null && bleepResId == null) // No resource set for bleeper to play
            error("Bleep sound resource not set! Use one of constructors or setter methods to set bleep sound from app's resources or file' Uri.")

        // bleepUri takes priority; the check above ensures bleepResId is non-null when bleepUri is
        // absent. A player still playing is released by its own completion listener, which also
        // resumes its caller.
        if (mediaPlayer?.isPlaying != true) bleepRelease()
        // If create returns null for the resource, mediaPlayer stays null, and playBleepSound then
        // treats that as nothing to play.
        mediaPlayer = (bleepUri?.let { MediaPlayer.create(context, it) } ?: MediaPlayer.create(context, bleepResId!!))
    }

    private fun vibratorRelease() {
        vibrator = null
    }

    private fun doVibratorSetUp() {
        // API 31 and later get the default vibrator through VibratorManager; older levels use the
        // deprecated VIBRATOR_SERVICE.
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    private fun ensureVibrationPermission(): Boolean {
        if (!hasVibrationPermission) {
            hasVibrationPermission =
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE)
        }
        return hasVibrationPermission
    }

    /**
     * Suspends coroutine until the bleep sound have completed playing
     */
    @Suppress("NAME_SHADOWING", "IMPLICIT_CAST_TO_ANY")
    @SuppressLint("MissingPermission")
    override suspend fun playBleepSound(): Unit = suspendCancellableCoroutine { continuation ->
        (if (vibrationEnabled) vibrator else null)?.let { vibrator ->
            if (ensureVibrationPermission()) if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The effect is built on the first play and reused afterwards: API 29 and later
                // use the predefined click, and API 26–28 use a 100 ms one-shot at default
                // amplitude.
                if (vibrationEffect == null) {
                    vibrationEffect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                    else
                        VibrationEffect.createOneShot(vibrationDurationMs, VibrationEffect.DEFAULT_AMPLITUDE)
                }
                vibrator.vibrate(
                    vibrationEffect as VibrationEffect?,
                    AudioAttributes
                        .Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .build()
                )
            } else {
                // Before API 26 there is no effect object, so the duration is passed directly.
                @Suppress("DEPRECATION")
                vibrator.vibrate(vibrationDurationMs)
            }
        }

        if (bleepEnabled) {
            doBleeperSetUp()
            // A player replaced by a later call is released here. For example, if a second play
            // starts during the first sound, the first player is released when it finishes. The
            // current player is kept and released by the next setup or by release.
            mediaPlayer?.setOnCompletionListener { if (it !== mediaPlayer) it.release(); continuation.resume(Unit) { } }
            // A null player resumes immediately so the caller does not stay suspended.
            mediaPlayer?.start() ?: continuation.resume(Unit) { }
        } else continuation.resume(Unit) { }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    override fun release() {
        bleepRelease()
        vibratorRelease()
    }

    override fun setBleepEnabled(bleepEnabled: Boolean) {
        // Only a change from false to true prepares a player; enabling again while already on does
        // nothing.
        if (!this.bleepEnabled && bleepEnabled) // Bleep enabled for first time
            doBleeperSetUp()
        else if (!bleepEnabled) // Bleep disabled, release
            bleepRelease()

        this.bleepEnabled = bleepEnabled
    }

    /**
     * The other source is cleared so doBleeperSetUp picks this one, and a player is prepared even
     * while bleep is disabled.
     */
    override fun setBleepResId(bleepResId: Int) {
        this.bleepResId = bleepResId
        this.bleepUri = null
        doBleeperSetUp()
    }

    override fun setBleepUri(uri: Uri) {
        this.bleepUri = uri
        this.bleepResId = null
        doBleeperSetUp()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    override fun setUp() {
        // Rebuilds only the enabled features that ON_STOP released.
        if (bleepEnabled)
            doBleeperSetUp()
        if (vibrationEnabled)
            doVibratorSetUp()
    }

    @RequiresPermission(Manifest.permission.VIBRATE)
    override fun setVibrationEnabled(vibrationEnabled: Boolean) {
        // Only a change from false to true fetches the vibrator; disabling drops it.
        if (!this.vibrationEnabled && vibrationEnabled) // Vibration enabled for first time
            doVibratorSetUp()
        else if (!vibrationEnabled) // Vibration disabled, release
            vibratorRelease()

        this.vibrationEnabled = vibrationEnabled
    }
}
