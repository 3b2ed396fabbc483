package com.zenvolio.service.util.android;

/**
 * Runs shell commands, optionally as root, and tells whether root access is available.
 */
public class ShellExecutor {

	private ShellExecutor() {
	}

	public static ShellCommand.Result execute(String command, boolean asRoot) {
		return ShellCommand.execute(command, asRoot);
	}

	/**
	 * Root access is there when "su" runs a command as user id 0.
	 */
	public static boolean hasRootAccess() {
		if (ShellCommand.findSu() == null) {
			return false;
		}
		ShellCommand.Result result = ShellCommand.execute("id -u", true);
		return result.exitCode == 0 && result.output != null && result.output.trim().equals("0");
	}
}
