/*
 * Builds at class load one string of semicolon-separated NAME=path pairs under SKY_DIR, prefixed
 * "@str:". getConfig returns an empty string for every name, so getIntConfig yields 0 and
 * getBoolConfig yields false.
 */
package com.obbetia.skysdk.config;

public class SkyGeneralConfig {
	
	public static final String SKY_DIR = "/skydir";

	private static String generalConfigs = loadGeneralConfig();
	
	private static String loadGeneralConfig(){

		return
			  "@str:SKY_DIR="+SKY_DIR+";"
			+ "RES_DIR="+SKY_DIR+"/res;"
			+ "PLUGIN_DIR="+SKY_DIR+"/plugins;"
			+ "TEMP_DIR="+SKY_DIR+"/temp;"
			+ "DB_FILE="+SKY_DIR+"/database/db.data;"
			+ "MENU_DIR="+SKY_DIR+"/menu;"
			+ "DB_DIR="+SKY_DIR+"/database/;"
			+ "VOICE_RES_DIR="+SKY_DIR+"/voice;"
			;
	}

	public static String getConfig(String configName){
		//TODO find the Configs
		return "";
	}
	
	public static int getIntConfig(String configName){
		
		String str = getConfig(configName);
		
		// An empty or null string maps to 0; any other non-numeric text throws
		// NumberFormatException.
		return (str==null || str.isEmpty())?0:Integer.parseInt(str);
	}
	
	public static boolean getBoolConfig(String configName){
		
		String str = getConfig(configName);
		
		// True only for "true" in any letter case; anything else, including null, gives false.
		return Boolean.parseBoolean(str);
	}
}
