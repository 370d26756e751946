/*
 * Static lookups of named settings as text, integer or boolean; the two typed getters go through
 * getConfig and fall back to 0 or false when it yields nothing.
 */
package com.obbetia.config;

public class SkyGeneralConfig {

	public static final String SKY_DIR = "/skydir";
	private static String generalConfigs = loadGeneralConfig();

	private static String loadGeneralConfig() {
		return "@str:SKY_DIR=/skydir;RES_DIR=/skydir/res;PLUGIN_DIR=/skydir/plugins;TEMP_DIR=/skydir/temp;DB_FILE=/skydir/database/db.data;MENU_DIR=/skydir/menu;DB_DIR=/skydir/database/;VOICE_RES_DIR=/skydir/voice;";
	}

	public static String getConfig(String name) {
		return "";
	}

	public static int getIntConfig(String name) {
		int ret = 0;
		String t = getConfig(name);
		if(t != null && t.length() > 0){
			// Non-numeric text makes parseInt throw NumberFormatException, which is not caught
			// here.
			ret = Integer.parseInt(t);
		}
		return ret;

	}

	public static boolean getBoolConfig(String name) {
		boolean ret = false;
		String t = getConfig(name);
		// parseBoolean is true only for "true" in any case, so empty or null text gives false.
		ret = Boolean.parseBoolean(t);
		return ret;

	}
}
