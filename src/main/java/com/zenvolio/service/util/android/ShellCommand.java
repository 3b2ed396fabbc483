package com.zenvolio.service.util.android;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command through the device shell ("/system/bin/sh -c"), or through the device's "su -c"
 * when asked to run as root, and hands back its exit code and its output (standard output and
 * standard error together).
 */
public class ShellCommand {

	private static final Logger LOG = LogManager.createLogger("util.android.ShellCommand");

	/**
	 * Exit code reported when the command could not be started or was interrupted.
	 */
	public static final int EXIT_CODE_FAILED = -1;

	public static class Result {

		public final int exitCode;

		public final String output;

		public Result(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	private static final String SHELL = "/system/bin/sh";

	/**
	 * Places where rooted Android devices keep the su binary.
	 */
	private static final String[] SU_PATHS = { "/system/xbin/su", "/system/bin/su", "/sbin/su", "/su/bin/su" };

	private ShellCommand() {
	}

	/**
	 * Returns the path of the device's su binary, or null when the device has none.
	 */
	static String findSu() {
		for (int i = 0; i < SU_PATHS.length; i++) {
			if (new File(SU_PATHS[i]).exists()) {
				return SU_PATHS[i];
			}
		}
		return null;
	}

	public static Result execute(String command, boolean asRoot) {
		String[] cmd;
		if (asRoot) {
			String su = findSu();
			if (su == null) {
				LOG.warn("No root access to execute command : " + command);
				return new Result(EXIT_CODE_FAILED, "su not found");
			}
			cmd = new String[] { su, "-c", command };
		} else {
			cmd = new String[] { SHELL, "-c", command };
		}
		Process process = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(cmd);
			builder.redirectErrorStream(true);
			process = builder.start();
			process.getOutputStream().close();
			String output = readAll(process.getInputStream());
			int exitCode = process.waitFor();
			return new Result(exitCode, output);
		} catch (IOException e) {
			LOG.warn("Unable to execute command : " + command + " (" + e.getMessage() + ")");
			return new Result(EXIT_CODE_FAILED, String.valueOf(e.getMessage()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			if (process != null) {
				process.destroy();
			}
			return new Result(EXIT_CODE_FAILED, "interrupted");
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
