package com.obbetia.plugin.parser.jni;

public class videoparse {
	  
	/*--调用获取视频信息--
	  output: 视频信息videoinfo
	  return: videoinfo
	  */
	public native videoinfo getParse(String input);
	
	static {
		// Class loading still succeeds; calling getParse then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("videoparse");
		} catch (UnsatisfiedLinkError e) {
			// library missing: getParse will not be usable
		}
	}

}
