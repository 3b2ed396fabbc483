/*
 * Each launch toggles Garmin guidance audio between muted and its previous volume, updates a map
 * button to show the new state, and finishes. The volume before muting is kept in the adapter's
 * PersistenceStore under guidancevolume so the next launch can restore it. Nothing is changed
 * unless the Garmin provider is bound.
 */
package com.zenvolio.service.navigation.views.garmin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.garmin.android.fleet.api.DeviceManagerProvider;
import com.garmin.android.fleet.api.NavigationProvider;
import com.garmin.android.fleet.api.NavigationProvider.ButtonSeverity;
import com.garmin.android.fleet.api.NavigationProvider.CustomButton;
import com.garmin.android.fleet.api.NavigationProvider.PredefinedIcon;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.persist.PersistenceStore;

public class MuteGarminNavigationActivity extends Activity
{
	private static final String VOLUME_PREFERENCE_KEY = "guidancevolume";
	private static final int DEFAULT_STREAM_VOLUME = 9;
	private static final Logger LOG = LogManager.createLogger("navigation.views.MuteGarminNavigationActivity");

	public static String CATEGORY_MUTE = "com.zenvolio.category.GARMIN_GUIDANCE_MUTE";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		FWController controller = FWController.getInstance();

		if (GarminProviderManager.getInstance().isBound())
		{
			try
			{
				NavigationProvider navProvider = NavigationProvider.getInstance();

				// The stream type starts as DEFAULT_STREAM_VOLUME; on a Fleet 7x0 device of at
				// least version 5 with an APN update pending, the device manager supplies the
				// navigation stream type instead.
				int defaultStreamType = DEFAULT_STREAM_VOLUME;
				if (AndroidAdapterService.onGarminFleet7x0DeviceWithAtLeastVersion(5.f) && GarminProviderManager.getInstance().isApnUpdatePending())
				{
					defaultStreamType = DeviceManagerProvider.getInstance().getNavigationAudioStreamType();
				}

				AudioManager audioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
				int streamVolume = audioManager.getStreamVolume(defaultStreamType);
				// A volume of 0 or below counts as muted, and this launch then unmutes.
				boolean muted = (streamVolume <= 0);
				PersistenceStore persist = ((AndroidAdapterService)controller.getDeviceAdapter()).getPersistencyService();
				Integer oldVolume = (Integer)persist.get(VOLUME_PREFERENCE_KEY, false);
				if (oldVolume == null)
				{
					oldVolume = -1;
				}
				// Traced: volume 5 sets 0 and stores 5; volume 0 with 5 stored sets 5; volume 0
				// with nothing stored, read as -1, sets 6.
				int newVolume = 6;
				if (muted)
				{
					// Restore old volume
					if (oldVolume.intValue() != -1)
					{
						newVolume = oldVolume;
					}
				}
				else
				{
					newVolume = 0;
				}
				audioManager.setStreamVolume(defaultStreamType, newVolume, 0);
				LOG.debug("Set Stream volume to : " + newVolume + " ; previous volume = " + streamVolume);

				// The volume is saved only when muting, before it is lost; unmuting writes
				// nothing, so the stored value stays for later toggles.
				if (!muted)
				{
					// Save old volume in case we mute
					persist.put(VOLUME_PREFERENCE_KEY, streamVolume, false);
				}

				// Version 4.9 or later gets day and night bitmap icons, and older versions get a
				// predefined icon whose severity is raised while muted. In both cases the button
				// category is CATEGORY_MUTE and the icon reflects the state just set, for example
				// voice off right after muting.
				if (AndroidAdapterService.onGarminDeviceWithAtLeastVersion(4.9f))
				{
					Bitmap dayBmp;
					Bitmap nightBmp;
					if (!muted)
					{
						dayBmp = BitmapFactory.decodeResource(getResources(), R.drawable.guidance_voice_off);
						nightBmp = BitmapFactory.decodeResource(getResources(), R.drawable.guidance_voice_off_night);
					}
					else
					{
						dayBmp = BitmapFactory.decodeResource(getResources(), R.drawable.guidance_voice_on);
						nightBmp = BitmapFactory.decodeResource(getResources(), R.drawable.guidance_voice_on_night);
					}
					navProvider.setCustomButton(CustomButton.BUTTON_MAP_CUSTOM_1, dayBmp, nightBmp, dayBmp, CATEGORY_MUTE);
					navProvider.setCustomButtonVisible(CustomButton.BUTTON_MAP_CUSTOM_1, true);
				}
				else
				{
					navProvider.setCustomButton(CustomButton.BUTTON_MAP_CUSTOM_1, PredefinedIcon.ICON_NO_SIGNAL,
							!muted ? ButtonSeverity.SEVERITY_HIGH : ButtonSeverity.SEVERITY_NORMAL, CATEGORY_MUTE);
					navProvider.setCustomButtonVisible(CustomButton.BUTTON_MAP_CUSTOM_1, true);
				}
			}
			catch (UnsupportedOperationException llee)
			{
				LOG.error(llee.getMessage(), llee);
			}
			catch (RemoteException re)
			{
				LOG.error(re.getMessage(), re);
			}
		}
		finish();

		super.onCreate(savedInstanceState);
	}

}
