package com.zenvolio.service.notification.sound;

/**
 * This task is scheduled by SoundNotificationManager upon a playRepeating() request.
 * It is cancelled through this same manager's stopRepeating().
 */
public class SoundPlayTask implements Runnable
{
	private int soundId;
	
	/**
	 * Constructor
	 * 
	 * @param soundId The resource ID of the sound to be scheduled
	 */
	public SoundPlayTask(int soundId) 
	{
		this.soundId = soundId;
	}
	
	/*
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Each repetition goes through the focus and volume checks in playSound, and recreates a
		// released pool if needed.
		SoundNotificationManager.getInstance().playSound(soundId);	
	}
}
