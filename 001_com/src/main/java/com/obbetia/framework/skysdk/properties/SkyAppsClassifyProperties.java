/*
 * Loads the package-to-value pairs of app_classify.xml, plus its product file, once when the class
 * is first used. It then answers string, int and boolean lookups from them.
 */
package com.obbetia.framework.skysdk.properties;

import com.obbetia.framework.skysdk.logger.Logger;
import com.obbetia.framework.skysdk.util.SkyDataDecomposer;

import java.util.ArrayList;
import java.util.List;

public class SkyAppsClassifyProperties extends BaseProperties {

    /**
     * Declared before generalConfigs because static fields initialise in textual order, and
     * loadConfig fills this list during that step.
     */
    private static List<String> mPropertyKeys = new ArrayList<String>();
    private static String generalConfigs = loadConfig("app_classify.xml","package","value",mPropertyKeys);
    private static SkyDataDecomposer decomposer = new SkyDataDecomposer(generalConfigs);
    
    public static String getProperty(String key){
    	String value = null;
    	if(decomposer == null){
    		Logger.i("decomposer == null");
    	}else{
    		value = decomposer.getStringValue(key);
    	}
    	return value ;
    }

    public static int getIntProperty(String key){
        String value = getProperty(key);
        // An absent key yields 0, and a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return null==value?0:Integer.parseInt(value);
    }

    public static boolean getBoolProperty(String key){
    	String value = getProperty(key);
    	return Boolean.parseBoolean(value);
    }

    public static List<String> getPropertyList(){
        return mPropertyKeys;
    }
}
