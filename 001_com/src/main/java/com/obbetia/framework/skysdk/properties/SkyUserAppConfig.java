/*
 * Reads a per-app switch file at a fixed path into a map from app key to an enabled flag and an
 * extra string, and also keeps a file version number. The single instance parses the file in its
 * constructor. getEnable and getExtra answer from that map and throw NoSuchUserAppConfigException
 * for unknown keys. reFreshVersion parses the file again, and getEnableNotFromCache rereads it for
 * one key without touching the map.
 */
package com.obbetia.framework.skysdk.properties;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SkyUserAppConfig {
	
	
    private final static String FILE_PATH = "/skydir/extra/config/backdoorConfig.xml";
    /**
     * Created eagerly, so the file is parsed as soon as the class is loaded.
     */
    private static SkyUserAppConfig instance = new SkyUserAppConfig();
    private HashMap<String,UserAppConfigValue> map = new HashMap<String,UserAppConfigValue>();
    private int version = -1;
    
    public static SkyUserAppConfig getInstance(){
    	return instance;
    }
    
    private SkyUserAppConfig(){
    	parseConfigFile();
    }
    
    /**
     * Parsing adds or overwrites map entries but never removes any, so an app dropped from the
     * file keeps its last cached values after a refresh.
     */
    private void parseConfigFile(){
		  try {  
			  File f = new File(FILE_PATH);
              DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
              DocumentBuilder builder = factory.newDocumentBuilder();  
              Document doc = builder.parse(f);
              
              NodeList elementsByTagName = doc.getElementsByTagName("app_config");
              try{
                  // Only the first app_config element counts. If there is none, item(0) is null
                  // and the resulting exception sets version to -1.
                  version = Integer.parseInt(elementsByTagName.item(0).getAttributes().getNamedItem("version").getNodeValue());
              }catch(Exception e){
            	  e.printStackTrace();
                  version = -1;
              }
              
              NodeList nl = doc.getElementsByTagName("app");
              int length = nl.getLength();
              System.out.println("SkyUserAppConfig app_len:"+nl.getLength() + " version:" + version);
              for (int i = 0; i < length; i++) {
            	  // Each app has its own try, so an element missing key, enable or extra is
            	  // skipped without stopping the rest.
            	  try{
	            	  Node node = nl.item(i);
	            	  String key = node.getAttributes().getNamedItem("key").getNodeValue();
	            	  boolean enable = Boolean.parseBoolean(node.getAttributes().getNamedItem("enable").getNodeValue());
	            	  String extra = node.getAttributes().getNamedItem("extra").getNodeValue();
	            	  System.out.println("SkyUserAppConfig key:"+key+" enable:"+enable+" extra:"+extra);
	            	  // A repeated key overwrites the earlier entry, so the last app element with
	            	  // that key wins.
	            	  map.put(key, new UserAppConfigValue(enable,extra));
            	  }catch(Exception e){
            		  e.printStackTrace();
            	  }
              }
		  }catch(Exception e){
			  // A missing or unparsable file leaves both map and version as they were.
			  e.printStackTrace();
		  }
    }
    
    public int getVersion(){
    	return version;
    }

    /**
     * Returns the previous version if the file cannot be parsed, or -1 if it has no readable
     * version attribute.
     */
    public int reFreshVersion(){
    	parseConfigFile();
    	return version;
    }
    
    public boolean getEnable(String appkey) throws NoSuchUserAppConfigException{
    	UserAppConfigValue value = map.get(appkey);
    	SkyLogger.i("langlang","key = " + appkey + " " + value);
    	if(value==null){
    		throw new NoSuchUserAppConfigException(appkey);
    	}else{
    		return value.enable;
    	}
    }

    /**
     * Updates version as a side effect but not the map. Returns the enable flag of the first
     * matching app, or false when no app matches or the file cannot be read.
     */
    public boolean getEnableNotFromCache(String appkey) throws NoSuchUserAppConfigException{

        try {
            File f = new File(FILE_PATH);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(f);

            NodeList elementsByTagName = doc.getElementsByTagName("app_config");
            try{
                version = Integer.parseInt(elementsByTagName.item(0).getAttributes().getNamedItem("version").getNodeValue());
            }catch(Exception e){
                e.printStackTrace();
                version = -1;
            }

            NodeList nl = doc.getElementsByTagName("app");
            int length = nl.getLength();
            System.out.println("SkyUserAppConfig app_len:"+nl.getLength() + " version:" + version);
            for (int i = 0; i < length; i++) {
                try{
                    Node node = nl.item(i);
                    String key = node.getAttributes().getNamedItem("key").getNodeValue();
                    // A matching app without an extra attribute fails inside the try, so the
                    // search goes on to later apps with the same key.
                    if(key!=null && key.equals(appkey)) {
                        boolean enable = Boolean.parseBoolean(node.getAttributes().getNamedItem("enable").getNodeValue());
                        String extra = node.getAttributes().getNamedItem("extra").getNodeValue();
                        System.out.println("SkyUserAppConfig key:" + key + " enable:" + enable + " extra:" + extra);
                        return enable;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
    public String getExtra(String appkey) throws NoSuchUserAppConfigException{
    	UserAppConfigValue value = map.get(appkey);
    	if(value==null){
    		throw new NoSuchUserAppConfigException(appkey);
    	}else{
    		return value.extra;
    	}
    }
    
    /**
     * Holds one app's parsed flag and extra string, as stored in the map.
     */
    private class UserAppConfigValue{
    	public boolean enable = false;
    	public String extra = null;
    	
    	public UserAppConfigValue(boolean enable,String extra){
    		this.enable = enable;
    		this.extra = extra;
    	}
    }
    
    /**
     * A non-static inner class, so each instance is created from within an instance of
     * SkyUserAppConfig.
     */
    public class NoSuchUserAppConfigException extends Exception{
		private static final long serialVersionUID = -4020838988909398563L;
		private String appkey = null;
    	public  NoSuchUserAppConfigException(String appkey){
    		this.appkey = appkey;
    	}
    	public String getMessage(){
    		return "The config has no such appkey \"" + appkey + "\"! Please check it!";
    	}
    	
    	public String getAppKey(){
    		return appkey;
    	}
    }
    
    /**
     * Throws NoSuchUserAppConfigException when the key is not in the cached map.
     */
    public static void main(String[] args) throws NoSuchUserAppConfigException{
    	SkyUserAppConfig config = getInstance();
    	
    	System.out.println("asdad enable:" + config.getEnable("$RRR"));
    }
    
}
