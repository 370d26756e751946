package com.obbetia.plugin.parser.jni;

import com.obbetia.url.resolver.plugin.VideoURLSnifferPluginCtl;

public class videoparse{  
    private static boolean sLoaded;
    static {  
    	loadLibrary();
    }  
    public videoparse() {
    	loadLibrary();
    }
    private static synchronized void loadLibrary() {
    	if (sLoaded) {
    		return;
    	}
    	// The path depends on IS_TV, and it is read each time loading is tried, until loading succeeds.
    	try {
    		if(VideoURLSnifferPluginCtl.IS_TV){
    			System.load("/skydir/lib/libvideoparse.so");
    		} else {
    			System.load(VideoURLSnifferPluginCtl.PHONE_PATH + "libvideoparse.so");
    		}
    		sLoaded = true;
		} catch (UnsatisfiedLinkError e) {
		}
    }  
    public native videoinfo getParse(String url);
    public native String getVersion();
    public native void  stopParse();
}
