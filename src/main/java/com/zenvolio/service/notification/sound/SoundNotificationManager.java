package com.zenvolio.service.notification.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zenvolio.service.FWController;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** 
 * Provides a convenience interface for playing sounds in response to notifications. 
 * Recurrent sounds can be scheduled under String-based identifiers. 
 * 
 * This class attempts to be smart about the use of resources: it will release all resources hooked to the Android {@link android.media.SoundPool} 
 * instance after 5 sec of inactivity, and create a new one at a new request.
 */
public class SoundNotificationManager implements AudioManager.OnAudioFocusChangeListener,  TimerListener
{
	/**
	 * Package-visible so that SoundLoadListener can log through it.
	 */
	static final Logger LOGGER = LogManager.createLogger("notification.sound.SoundNotificationManager");

	private static SoundNotificationManager instance;
	
	private Context context;  
	
	private AudioManager audioManager;
	/**
	 * Maps a raw resource ID to the ID returned by soundPool.load. It is only valid for the
	 * current pool and is cleared when that pool is released.
	 */
	Map soundIds = new HashMap();
	/**
	 * Maps a sample ID being loaded to the listener waiting for it, since the pool keeps only one listener.
	 */
	private Map pendingLoads = new HashMap();
	private final SoundPool.OnLoadCompleteListener loadDispatcher = new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool pool, int sampleId, int status) {
			SoundPool.OnLoadCompleteListener listener = (SoundPool.OnLoadCompleteListener) pendingLoads.remove(sampleId);
			if (listener != null) listener.onLoadComplete(pool, sampleId, status);
		}
	};
	
	private ManagedTimer releaseTimer;
	/**
	 * -1 means nothing has played since start, so the release timer leaves the pool alone until
	 * the first play.
	 */
	private long lastPlayTime = -1;
	private final static long SOUND_MIN_INTERVAL_MILLIS = 5000;
	
	private SoundPool soundPool;
	private Map scheduledSounds;
	private ScheduledExecutorService scheduler;
	
	/**
	 * Returns the unique instance of this manager.
	 * 
	 * @return SoundNotificationManager instance
	 */
    public static SoundNotificationManager getInstance() {
		if(instance == null) {
			instance = new SoundNotificationManager();
		}
		
		return instance;
	}
    
    private SoundNotificationManager() {
    	context = FWController.getInstance().getApplicationContext();	    	
    	audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	soundPool = createSoundPool();
    	
    	releaseTimer = new ManagedTimer(this, "SOUNDMANAGER_RELEASE_RESOURCES", SOUND_MIN_INTERVAL_MILLIS, true);
    	releaseTimer.start();
    }

	/**
	 * Both branches allow at most 5 streams at once. API 21+ uses notification usage attributes,
	 * and older versions use the alarm stream.
	 */
	private SoundPool createSoundPool ()
	{
		SoundPool pool;

		if (AndroidVersion.isAtLeast(21))
		{
			final AudioAttributes audioAttrib = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();

			pool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttrib).build();
		}
		else
		{
			pool = new SoundPool(5, AudioManager.STREAM_ALARM, 0);
		}

		return pool;
	}

	/*
	 * Plays a sound. If it's not already loaded in memory, loads it and plays it once loading has completed.
	 * 
	 * @param resId 
	 * 			- The resource ID of the sound file that is to be played (reference in R.java for res/raw folder)
	 */	
	public void playSound(int resId)
	{		
		// The pool may have been released after inactivity. It is recreated here on demand.
		if(soundPool == null) {
			soundPool = createSoundPool();
		}
		
		// When focus is refused or the alarm volume is 0, the request is dropped silently and
		// lastPlayTime is not updated.
		if(!canPlaySound())
			return;
			
		Integer soundId = (Integer)soundIds.get(resId);
		// The first request only starts loading. SoundLoadListener calls playSound again once
		// loading succeeds, and that second call plays it.
		if(soundId == null) {
			int streamId = soundPool.load(context, resId, 1);
			pendingLoads.put(streamId, new SoundLoadListener(this, resId, streamId));
			soundPool.setOnLoadCompleteListener(loadDispatcher);
		} else {
			soundPool.play(soundId, 1f, 1f, 1, 0, 1.f);
			
			lastPlayTime = Clock.now();
		}
	}	
	
	
	/**
	 * Starts playing a sound with constant frequency. Repeated invocations of this 
	 * method with the same ID won't have any effect. Use stopRepeating() before trying for restart.
	 * 
	 * @param id 
	 * 			- The resource ID of the sound file that is to be repeatedly played (reference in R.java for res/raw folder)
	 * @param frequency 
	 * 			- The frequency in milliseconds with which the sound should be repeated.
	 * @param identifier 
	 *          - The unique id for the repeated sound
	 */	
	public synchronized void playRepeating(int id, long frequency, String identifier)
	{
		// Single thread, so all repeating sounds run one after another on the same worker.
		if(scheduler == null) {
			scheduler = Executors.newScheduledThreadPool(1);
		}
		
		if(scheduledSounds == null) {
			scheduledSounds = new HashMap();
		}
			
		// A duplicate identifier is ignored, even if its frequency or sound differ. Call
		// stopRepeating first.
		if(scheduledSounds.get(identifier) != null) {
			// Do not overwrite an existing repeating sound:
			return;
		}
		
		LOGGER.debug("Started playing repeating sound for ID : " + identifier);
		
		// Initial delay 0 plays at once. With a frequency of 3000, each play starts 3000 ms after
		// the previous run ends.
		ScheduledFuture task = scheduler.scheduleWithFixedDelay(new SoundPlayTask(id), 0, frequency, TimeUnit.MILLISECONDS);
		scheduledSounds.put(identifier, task);
	}
	
	
	public synchronized boolean isRepeating(String identifier)
	{
		return scheduledSounds != null && scheduledSounds.get(identifier) != null;
	}
	
	/**
	 * Stops playing a sound with constant frequency. Has no effect is the sound is not repeating. It
	 * may be used when the event associated with the sound has been taken care of.
	 * 
	 * @param identifier ID associated with the given repeating sound in its initial call to playRepeating
	 */
	public synchronized boolean stopRepeating(String identifier)
	{
		if(scheduledSounds == null)
			return false;
			
		ScheduledFuture task = (ScheduledFuture)scheduledSounds.get(identifier);	
		if(task != null) {
			LOGGER.debug("Cancelled playing repeating sound for ID : " + identifier);
			
			// If after deactivation there are no new sounds to be scheduled, this will lead to resource release after the inactivity interval:
			scheduledSounds.remove(identifier);
			// cancel(false) lets a run that is already playing finish. The result is the future's
			// cancel result.
			return task.cancel(false);
		}
				
		return false;
	}
	
	private boolean canPlaySound() {
		// Focus is requested on every play, which is why this class registers itself as the focus
		// listener.
		if (audioManager.requestAudioFocus(this, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return false;
		}
		
		// Checks this even though there should be no sound nonetheless:
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0) {
			audioManager.abandonAudioFocus(this);
			return false;
		}
		
		return true;
	}
		
	private void releaseSoundPool() {
		// Never released while any repeating sound is scheduled, because those tasks would keep
		// recreating it.
		if(soundPool != null && (scheduledSounds == null || scheduledSounds.isEmpty())){
			soundPool.release();
			soundIds.clear();
			pendingLoads.clear();
		
			soundPool = null;
			audioManager.abandonAudioFocus(this);
			
			LOGGER.debug("Released SoundPool resources");
		}
	}

	@Override
	public void timerUpdate(ManagedTimer timer)
	{
		if(timer == releaseTimer) {
			// For example, last play at 10000 ms and a tick at 15001 ms (5001 ms later, more than
			// 5000) releases the pool. A tick at 15000 does not.
			if(lastPlayTime != -1 && Clock.now() - lastPlayTime > SOUND_MIN_INTERVAL_MILLIS)
				releaseSoundPool();
		}
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) { }	
}
