/*
 * Batches log entries in the cache_log table and forwards them together. Entries are stored until
 * the table holds submitCount rows; the next entry then sends every stored row followed by itself
 * and clears the table. handleData splits a message on separator into a log name and content.
 */
package com.obbetia.webSDK.log;

import java.util.HashMap;
import java.util.List;

public class CacheLogHandler extends ALogHandler {
	private static CacheLogHandler instance = null;
	public static char separator = 7;

	private int submitCount=5;

	private long lastKey = 0;

	private CacheLogHandler(String mac, ILogSdk sdk) {
		super(mac, sdk);
		sdk.createTable("cache_log",
				"current NUMERIC PRIMARY KEY, logname TEXT, content TEXT");
	}

	public static CacheLogHandler getInstance(String mac, ILogSdk sdk) {
		if (instance == null) {
			instance = new CacheLogHandler(mac, sdk);
		}
		return instance;
	}

	public void CacheLog(String type, String content){
	    List<HashMap<String, Object>> listVal = logCollector.query("select count(*) as count from cache_log");
	    // With submitCount 5, calls one to five are stored and the sixth sends six entries. A
	    // missing count keeps buffering.
	    if (listVal.size()>0 && listVal.get(0).get("count") != null && Integer.parseInt(listVal.get(0).get("count").toString()) >= submitCount) {
	    	listVal = logCollector.query("select logname,content from cache_log");
	    	for (HashMap<String, Object> pair : listVal) {
	    		logCollector.log(pair.get("logname").toString(),
						        pair.get("content").toString());
	    		System.out.println("shenshu CacheLog submit : "
						+ pair.get("logname").toString()
						+ ","
						+ pair.get("content").toString());
	    	}
	    	logCollector.log(type, content);
    		System.out.println("shenshu CacheLog submit : "
					+ type + "," + content);
    		logCollector.exec("delete from cache_log");
	    }else {
	    	// The insertion time in milliseconds, kept unique, is the primary key.
	    	lastKey = Math.max(System.currentTimeMillis(), lastKey + 1);
	    	logCollector.insert("cache_log",new Object[]{lastKey,type,content});
	    }

	}

	@Override
	public void handleData(String message) {
		// Fields after the second are ignored.
		String[] toks = message.split(String.valueOf(separator));

		if (toks.length < 2) {
			System.out
					.println("shenshu CacheLog : rev data length error="
							+ toks.length);
			return;
		}
		CacheLog(toks[0], toks[1]);
	}
}
