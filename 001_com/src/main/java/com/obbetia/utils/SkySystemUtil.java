package com.obbetia.utils;

import java.io.IOException;

/**
 * Runs a shell file command (chmod, mv, rm) and waits for it.
 */
public class SkySystemUtil {

	public enum LINUX_CMD {
		LINUX_CMD_CHMOD("chmod"), LINUX_CMD_MV("mv"), LINUX_CMD_RM("rm");

		private final String command;

		LINUX_CMD(String command) {
			this.command = command;
		}
	}

	/**
	 * Runs the command with the arguments (split at spaces) and returns its exit code, or -1 when
	 * it could not be run.
	 */
	public static int execCmd(LINUX_CMD cmd, String args) {
		String line = cmd.command + " " + args.trim();
		try {
			Process process = Runtime.getRuntime().exec(line.split("\\s+"));
			return process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return -1;
	}
}
