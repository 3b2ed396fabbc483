package com.zenvolio.service.util.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.startup.views.SplashScreenActivity;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;

/**
 * Ends, restarts and reboots: the application process, the application, the device.
 * The int passed to the exit and restart methods is the exit status of the process.
 */
public class AndroidUtil {

	private static final Logger LOG = LogManager.createLogger("util.android.AndroidUtil");

	/**
	 * Time the user has to read a warning before the device reboots.
	 */
	private static final long REBOOT_WARNING_DELAY = 10000;

	/**
	 * Delay after which the application is started again by a restart.
	 */
	private static final long RESTART_DELAY = 2000;

	private AndroidUtil() {
	}

	/**
	 * Ends the process at once with the given exit status.
	 */
	public static void exitProcess(int status) {
		LOG.warn("Exiting process with status : " + status);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(status);
	}

	/**
	 * Stops the framework service, closes the activities and ends the process. Where the
	 * application is kept alive, the wake-up alarm of the framework starts it again.
	 */
	public static void exitApp(int status) {
		FWController controller = FWController.getInstance();
		LOG.info("Exiting application with status : " + status);
		controller.sendBroadcast(new Intent(FWController.FINISH_ACTIVITY_ACTION));
		exitProcess(status);
	}

	/**
	 * Ends the application and has the alarm manager start it again shortly after.
	 */
	public static void restartApp(int status) {
		Context context = FWController.getInstance();
		LOG.info("Restarting application with status : " + status);
		Intent intent = new Intent(context, SplashScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, Clock.currentTimeMillis() + RESTART_DELAY, pendingIntent);
		exitApp(status);
	}

	public static void restartApplication(int status) {
		restartApp(status);
	}

	public static void restart(int status) {
		restartApp(status);
	}

	/**
	 * Restart of the whole device.
	 */
	public static void restart() {
		reboot();
	}

	/**
	 * Reboots the device: through the power manager where the application may (system app),
	 * else through a root shell.
	 */
	public static void reboot() {
		LOG.warn("Rebooting device");
		PowerManager powerManager = (PowerManager) FWController.getInstance().getSystemService(Context.POWER_SERVICE);
		try {
			powerManager.reboot(null);
			return;
		} catch (SecurityException e) {
			LOG.debug("No permission to reboot : " + e.getMessage());
		}
		ShellCommand.Result result = ShellCommand.execute("reboot", true);
		if (result.exitCode != 0) {
			LOG.error("Unable to reboot device : " + result.output);
		}
	}

	/**
	 * Reboots the device after the given delay in milliseconds.
	 */
	public static void reboot(int delay) {
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		reboot();
	}

	/**
	 * Shows the warning (string resources) and reboots the device once the user had time to read
	 * it.
	 */
	public static void reboot(int title, int message) {
		rebootWithWarning(title, message);
	}

	public static void rebootWithWarning(int title, int message) {
		showMessage(title, message);
		reboot((int) REBOOT_WARNING_DELAY);
	}

	/**
	 * Shows a dialog with the given title and message (string resources).
	 */
	public static void showMessage(int title, int message) {
		DialogLauncher.showDialogWithTimeout(title, message, R.string.ok, (int) REBOOT_WARNING_DELAY);
	}

	/**
	 * The device can be shut down by a system app or through a root shell.
	 */
	public static boolean canShutdown() {
		FWController controller = FWController.getInstance();
		return controller.isSystemApp() || controller.isRootAccess();
	}

	public static void shutdown() {
		LOG.warn("Shutting down device");
		if (FWController.getInstance().isSystemApp()) {
			Intent intent = new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
			intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				FWController.getInstance().startActivity(intent);
				return;
			} catch (RuntimeException e) {
				LOG.debug("Shutdown request refused : " + e.getMessage());
			}
		}
		ShellCommand.Result result = ShellCommand.execute("reboot -p", true);
		if (result.exitCode != 0) {
			LOG.error("Unable to shut down device : " + result.output);
		}
	}
}
