package com.zenvolio.service.util.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.time.blackbox.BlackboxTimeSyncProvider;
import com.zenvolio.service.util.time.ntp.NtpTimeSyncProvider;
import com.zenvolio.service.util.time.server.ServerTimeSource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Time provider using multiple time providers (blackbox, server, ntp) to get the epoch time
 */
public class Clock implements Runnable {

        static final Logger LOG = LogManager.createLogger("util.time.TimeUtil");
	
	/**
	 * Holds one 8-byte long (the reference offset) as written by DataOutputStream.
	 */
	private final static String REFERENCE_FILE = FileUtil.getAppFilesDirectory().getAbsolutePath() + File.separatorChar + "time_sync_reference";

        // reference = epoch time<->uptime
        static long referenceOffset = -1;
        /**
         * Stays -1 until TimeSyncCompletion sets it together with referenceOffset.
         */
        static long syncedAt = -1;

	private static boolean running = true;
	static boolean synchronised = false;
	static String syncSource = null;
	
	/**
	 * Read during class initialisation, so the FWController instance must exist before Clock is
	 * first used.
	 */
	private static Context context = FWController.getInstance();
	
	private static Thread syncThread;
	private static TimeProvider providers[];
	
	// cached
	private ConnectivityManager connectivityManager;

   /**
    * After sync, time is offset plus uptime, which is monotonic and ignores later wall-clock
    * changes. Offset 1000000 at uptime 5000 gives 1005000. Before sync this is plain system time.
    */
   public static long getSyncedTime() {
    // -1 is the unset marker, so a real offset of exactly -1 would read as unsynced.
    if(referenceOffset == -1) {
     return System.currentTimeMillis();
    } else {
     return referenceOffset + SystemClock.elapsedRealtime();
    }
   }

   /**
    * The current time in milliseconds: the synchronised time, or the system time before sync.
    */
   public static long now() {
    return getSyncedTime();
   }

   public static long currentTimeMillis() {
    return getSyncedTime();
   }

   /**
    * The time of a location fix on this clock: the uptime of the fix plus the reference offset,
    * or the fix's own time before sync or when the fix has no uptime.
    */
   public static long getLocationTime(Location location) {
    long elapsedMillis = location.getElapsedRealtimeNanos() / 1000000L;
    if(referenceOffset == -1 || elapsedMillis <= 0) {
     return location.getTime();
    } else {
     return referenceOffset + elapsedMillis;
    }
   }

   public static long getReferenceOffset() {
    return referenceOffset;
   }

   public static long getSyncedAt() {
    return syncedAt;
   }


   static {

		// If we're good - we've persisted time between application sessions
		// ( check and correct if necessary )
		long persistedReferenceOffset = readReferenceFile();
		// Uptime restarts at boot, so the saved offset is used only if it agrees with the system
		// clock within 5 s. System 1000000, uptime 200 and saved 999000 give a diff of 800, which
		// is accepted.
		if (persistedReferenceOffset != -1){
			long diff = System.currentTimeMillis() - (SystemClock.elapsedRealtime() + persistedReferenceOffset);
			LOG.debug("Time diff from persisted time = " + diff);
            // accept only the smaller diff of 5 seconds
            if(Math.abs(diff) <= 5000) {
                onTimeReceived(persistedReferenceOffset + SystemClock.elapsedRealtime(), "persist");
            }
		}

		// Skip time sync on a Garmin device whose Garmin unit ID is unknown
		if (AndroidAdapterService.onGarminDevice()) {
			if (!isSynchronised()) {
				// A Garmin unit with no stored unit id takes the system clock as source "none",
				// which is never persisted.
				SharedPreferences settings = context.getSharedPreferences("adapter", 0);
				String m_strGarminUnitId = settings.getString("garminUnitId", null);
				if (m_strGarminUnitId == null ) {
					LOG.debug("Skipping time sync on Garmin device with unknown Garmin unit ID");
			    	onTimeReceived(System.currentTimeMillis(), "none");
				}	
			}
		}
		
		if (!isSynchronised()){
			SharedPreferences settings = context.getSharedPreferences("util", 0);
			// Value is in ms and defaults to 120000. 0 skips network sync. A negative value runs
			// the providers with no watcher, so the thread retries until one succeeds. A
			// non-numeric value throws during class initialisation.
			String timeSyncTimeoutString = settings.getString("paramTimeSyncTimeout", "120000");
			int timeSyncTimeout = Integer.parseInt(timeSyncTimeoutString);
			if (timeSyncTimeout == 0){
				(new Thread(new TimeSyncNoTimeout())).start();
				
			} else {
			
				// set up UTC time syncing providers
				if(FWController.getInstance().isBlackboxMode() || FWController.getInstance().isBlackboxConfigEnabled()) {
					// skip Blackbox sync if a blackbox module configuration is enabled
					providers = new TimeProvider[] {
							new ServerTimeSource(context),
							new NtpTimeSyncProvider(context)
					};
				} else {
					// run tries providers in this array order and wraps around.
					providers = new TimeProvider[] {
							new BlackboxTimeSyncProvider(context),
							new ServerTimeSource(context),
							new NtpTimeSyncProvider(context)
					};
				}

				// If a positive timeout is configured - set up a timeout for time sync
				if (timeSyncTimeout != -1 && timeSyncTimeout > 0){
					(new Thread(new TimeSyncTimeoutWatcher(timeSyncTimeout))).start();
				}
			
				// start the clock's run method on a new thread
				syncThread = new Thread(new Clock(), "TimeSync");
				syncThread.start();
			}
		}
	}

	/**
	 * Indicates whether the clock is using an offset to adjust the system time
	 * if not - it will simply return the current system time - which most likely
	 * indicates that time will be inaccurate
	 * 
	 * @return boolean
	 */
	public static boolean isSynchronised() {
		return synchronised;
	}

	/**
	 * Called once the time has been determined by a time provider
	 * 
	 * @param epoch Time as given by a time provider
	 * @param source The name of the timeprovider ( i.e. server, ntp, etc. )
	 *            The effect is that the epoch reference is set in the clock -
	 *            which means that time can be used as is ( + uptime )
	 */
	public static void onTimeReceived(final long epoch, final String source) {

		// Once synced, later results never replace the offset. They are only checked when it came
		// from "none" or "persist", and a gap over 30 s, such as 1000000 against 1040000, shows
		// the reboot warning. Before the first sync the offset is applied on a new thread, so
		// synchronised can still be false when this returns.
		if(synchronised) {
			if(("none".equals(syncSource) || "persist".equals(syncSource))) {
				if(Math.abs(getSyncedTime()-epoch) > 30 * 1000) {
					// needs reboot to ensure correct time
					LOG.debug("Reboot of the device is needed after time sync was successful and deviates from the current time");
					showRebootWarning();
				} else {
					LOG.debug("Time sync was successful and does not deviate from the current time");
				}
			}
			return;
		}

		// Do this on another thread

		new Thread(new TimeSyncCompletion(source, epoch)).start();
		
	}

 public static String getSource() {
  return syncSource;
 }


 /**
  * Overwrites the file with one long. Errors are logged, not thrown.
  */
 static void writeReferenceFile(long reference) {
		File f = new File(REFERENCE_FILE);
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			fos = new FileOutputStream(f);
			dos = new DataOutputStream(fos);
			dos.writeLong(reference);
			dos.flush();

		} catch (Exception e) {
			LOG.error("Exception caught", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					LOG.error("IOException caught", e);
				}
			}
		}
	}

	/**
	 * Returns -1 when the file is missing or unreadable, including one shorter than 8 bytes.
	 */
	private static long readReferenceFile() {
		File f = new File(REFERENCE_FILE);
		if (!f.exists()) {
			return -1;
		} else {
			FileInputStream fis = null;
			DataInputStream dis = null;
			try {
				fis = new FileInputStream(f);
				dis = new DataInputStream(fis);
				long reference = dis.readLong();
				return reference;
			} catch (Exception e) {
				LOG.error("Exception caught", e);
				return -1;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						LOG.error("IOException caught", e);
					}
				}

			}
		}
	}

	/**
	 * Blocks only when the IMEI is the device id. A null or empty IMEI counts as unavailable, and
	 * the lookup needs READ_PHONE_STATE.
	 */
	static boolean isDeviceIdAvailable(){
		FWController fwc = FWController.getInstance();
		if (fwc.usesImeiAsDeviceId()) {
			TelephonyManager telephonyManager = (TelephonyManager) fwc.getSystemService(Context.TELEPHONY_SERVICE); // Requires
																													// READ_PHONE_STATE
			if (telephonyManager == null) {
				LOG.warn("TelephonyManager not available");
				return false;
			}
			String imei = telephonyManager.getDeviceId();
			if (imei == null || imei.isEmpty()) {
				LOG.debug("IMEI is '" + imei + "'");
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Tries one provider per pass while connected and stops at the first value other than -1.
	 * Offline passes take about 1.5 s (1000 + 500 ms sleeps), and "no connectivity" is logged once
	 * per offline spell.
	 */
	public void run() {
		
		int providerIndex = 0;
		boolean loggedNoConnectivity = false;
		while (running) {
			
			if (connectivityManager == null) {
				connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			}

			// A null ConnectivityManager counts as offline and is looked up again next pass.
			NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected()) {

				if (!loggedNoConnectivity) {
					LOG.debug("TimeSync => no connectivity");
					loggedNoConnectivity = true;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}

			} else {

				loggedNoConnectivity = false;
				
				TimeProvider current = providers[providerIndex];
				LOG.debug("Attempting time sync using '" + current.getName() + "' provider");
				long epoch = current.fetchTime();
				if (epoch != -1) {
					onTimeReceived(epoch, current.getName());
					break;
				} else {
					if (++providerIndex > providers.length - 1) {
						providerIndex = 0;
					}
				}
			}
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {}
		}
		syncThread = null;
	}
	
	private static void showRebootWarning() {
		AndroidUtil.showMessage(R.string.timeSyncRebooting, R.string.timeSyncRebootWarning);
	}
}
