package com.obbetia.plugin.parser.jni;

import com.obbetia.url.resolver.plugin.VideoURLSnifferPluginCtl;

public class videoparse{  
    static {  
    	// The path depends on IS_TV, and it is read only once, when this class first loads.
    	try {
    		if(VideoURLSnifferPluginCtl.IS_TV){
    			System.load("/skydir/lib/libvideoparse.so");
    		} else {
    			System.load(VideoURLSnifferPluginCtl.PHONE_PATH + "libvideoparse.so");
    		}
		} catch (UnsatisfiedLinkError e) {
		}
    }  
    public native videoinfo getParse(String url);
    public native String getVersion();
    public native void  stopParse();
}
