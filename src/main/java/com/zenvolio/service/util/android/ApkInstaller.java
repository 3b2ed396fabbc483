package com.zenvolio.service.util.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;

import com.zenvolio.service.FWController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.intent.IntentUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs APK files. The silent install goes through a PackageInstaller session, which only a
 * device owner or system app may commit without asking the user; its result is broadcast with the
 * given action and the extras "extra_install_method" ("install_method_device_owner"),
 * PackageInstaller.EXTRA_STATUS / EXTRA_STATUS_MESSAGE, "extra_apk_package_name" and
 * "extra_apk_file_name".
 */
public class ApkInstaller {

	private static final Logger LOG = LogManager.createLogger("util.android.ApkInstaller");

	public static final String EXTRA_INSTALL_METHOD = "extra_install_method";

	public static final String INSTALL_METHOD_DEVICE_OWNER = "install_method_device_owner";

	public static final String EXTRA_APK_PACKAGE_NAME = "extra_apk_package_name";

	public static final String EXTRA_APK_FILE_NAME = "extra_apk_file_name";

	private static int sessionRequestCode = 100;

	private ApkInstaller() {
	}

	/**
	 * Installs silently where the device allows it, else asks the user to install the APK.
	 */
	public static void install(File apk, String packageName, String resultAction) {
		if (!installSilently(apk, packageName, resultAction)) {
			Context context = FWController.getInstance();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = IntentUtil.getFileUri(apk, context, intent);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LOG.info("Asking the user to install : " + apk.getAbsolutePath());
			context.startActivity(intent);
		}
	}

	/**
	 * Writes the APK into a PackageInstaller session and commits it. Returns false when the
	 * session could not be written or committed.
	 */
	public static boolean installSilently(File apk, String packageName, String resultAction) {
		if (apk == null || !apk.exists()) {
			LOG.warn("No APK to install");
			return false;
		}
		Context context = FWController.getInstance();
		PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
				PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		if (packageName != null) {
			params.setAppPackageName(packageName);
		}
		PackageInstaller.Session session = null;
		try {
			int sessionId = installer.createSession(params);
			session = installer.openSession(sessionId);
			InputStream in = new FileInputStream(apk);
			OutputStream out;
			try {
				out = session.openWrite(apk.getName(), 0, apk.length());
			} catch (IOException | RuntimeException e) {
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[65536];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				session.fsync(out);
			} finally {
				in.close();
				out.close();
			}

			Intent result = new Intent(resultAction);
			result.setPackage(context.getPackageName());
			result.putExtra(EXTRA_INSTALL_METHOD, INSTALL_METHOD_DEVICE_OWNER);
			result.putExtra(EXTRA_APK_PACKAGE_NAME, packageName);
			result.putExtra(EXTRA_APK_FILE_NAME, apk.getName());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionRequestCode++, result,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

			LOG.info("Installing APK silently : " + apk.getAbsolutePath());
			session.commit(pendingIntent.getIntentSender());
			return true;
		} catch (IOException e) {
			LOG.error("Unable to install APK : " + apk.getAbsolutePath(), e);
		} catch (SecurityException e) {
			LOG.error("Not allowed to install APK : " + apk.getAbsolutePath(), e);
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return false;
	}
}
