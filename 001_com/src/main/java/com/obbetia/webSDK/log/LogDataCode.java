/*
 * Turns a String array into text: the name, a newline, then each value and the time in
 * milliseconds, each followed by char 5. It also splits such text back into name and content.
 */
package com.obbetia.webSDK.log;

public class LogDataCode {
	
	public static String encodeLogData(String[] aryData){
		StringBuffer logCode = new StringBuffer();
		if(aryData != null){
			logCode.append(aryData[0]);
			logCode.append('\n');
			for (int i = 1; i < aryData.length; i++) {
				logCode.append(aryData[i]);
				logCode.append((char)5);
			}
			logCode.append(String.valueOf(System.currentTimeMillis()));
			logCode.append((char)5);
		}
		return logCode.toString();
	}
	
	public static String[] decodeLogData(String strData, String EntryPoint, ILogSdk logCollector){
		String[] ret = strData.split(String.valueOf('\n'));
		if(ret.length < 2){
			ret = null;
		}else{
			String content = ret[1];
			ret[1] = content + EntryPoint + '\n';
		}
		return ret;
	}
	
}
