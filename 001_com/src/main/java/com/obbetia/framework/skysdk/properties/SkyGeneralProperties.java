/*
 * Loads general_config.xml, keyed by each element's "name" attribute, into a decomposer when the
 * class is initialised. It answers string, int and boolean lookups by raw key or by GeneralPropKey
 * constant. getPropertyList returns the names gathered while loading, in file order, base file
 * first.
 */
package com.obbetia.framework.skysdk.properties;

import com.obbetia.framework.skysdk.logger.Logger;
import com.obbetia.framework.skysdk.util.SkyDataDecomposer;

import java.util.ArrayList;
import java.util.List;

public class SkyGeneralProperties extends BaseProperties{


    /**
     * Must stay above generalConfigs so the list exists when loadConfig runs in the static
     * initialiser. If it were still null, names would not be collected.
     */
    private static List<String> mPropertyKeys = new ArrayList<String>();
    private static String generalConfigs = loadConfig("general_config.xml","name","value",mPropertyKeys);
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

    public static int getIntConfig(String key){
        String value = getProperty(key);
        // A missing key gives 0, and non-numeric text throws NumberFormatException.
        return null==value?0:Integer.parseInt(value);
    }

    public static boolean getBoolProperty(String key){
    	String value = getProperty(key);
    	return Boolean.parseBoolean(value);
    }

    /**
     * The enum's toString is its constant name, so GeneralPropKey.DEBUG_MODE looks up the key
     * "DEBUG_MODE".
     */
    public static String getProperty(GeneralPropKey key){
    	return getProperty(key.toString());
    }

    public static List<String> getPropertyList(){
        // The live list is returned, so any change a caller makes is seen by later callers.
        return mPropertyKeys;
    }
    
	public static enum PLATFORM_PERFORMANCE {
		HIGHEST, HIGH, NORMAL, LOW, LOWEST;
	};

    /**
     * Constant names must match the "name" attributes in the XML exactly, case included, to be
     * found through getProperty(GeneralPropKey).
     */
    public static enum GeneralPropKey{
        BACK_TASK_THREADING,
        FORE_TASK_THREADING,
        /*是否允许下载到flash*/
        ALLOW_DOWNLOAD_TO_FLASH,
        /*App是否允许安装到flash*/
        ALLOW_INSTALL_TO_FLASH,
        AUDIO_SUFFIX,
        PICTURE_SUFFIX,
        VIDEO_SUFFIX,
        /*图片缓存大小*/
        IMAGE_CACHE_SIZE,
        /*多用户模式鉴权和psw接口*/
        MULTI_USERS,
        /*背景音乐是否支持独占使用*/
        BACK_MUSIC_SUPPORT,
        /*EPGToken*/
        EPG_TOKEN,
        /*首页版本字符串*/
        HOMEPAGE,
        /*预留网络鉴权*/
        NET_CERTIFICATION,
        /*电视服务器地址*/
        CURRENT_SERVER,
        /*AITV服务器地址*/
        CURRENT_AITV_SERVER,
        /*debug模式*/
        DEBUG_MODE,
        /*alitvplayer的电视源*/
        SRT_DTV,
        /*AITV HOTSPOT启动指令*/
        WIFI_HOTSPOT,
        /*信源列表*/
        SOURCE_LIST,
        /*BitmapUtil decode长度限制*/
        BITMAP_DECODE_MAX_SIZE,
        /*默认开启几个标签*/
        BROWSER_LABEL_COUNT,
        /*长按菜单键显示桌面*/
        LONG_MENU_SHOW_HOME,
        /*是否显示应用商店*/
        SHOW_OBBETIA_APP_STORE,
        /*移动推流服务器*/
        CURRENT_PUSH_SERVER,
        /*移动推流ThirdCode服务器*/
        CURRENT_TC_SERVER,
        /*移动推流Pay服务器*/
        CURRENT_PAY_SERVER,
        /*移动推流Passport服务器*/
        CURRENT_PASSPORT_SERVER,
        /*平台性能等级*/
        PLATFORM_PERFORMANCE,
    };
}
