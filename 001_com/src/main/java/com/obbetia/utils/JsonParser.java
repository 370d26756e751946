/*
 * Builds a word string from JSON text by joining, in order, the "w" value of the first "cw" entry
 * of each "ws" element.
 */
package com.obbetia.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {

	public static  String extractWords(String str){
		StringBuffer tmpString=new StringBuffer();
		try{
			JSONTokener jsonTokener = new JSONTokener(str);
			JSONObject jsonObject = new JSONObject(jsonTokener);
			JSONArray words=jsonObject.getJSONArray("ws");
			for(int i = 0; i < words.length(); i++) {
			   JSONObject subwordobj = words.getJSONObject(i).getJSONArray("cw").getJSONObject(0);
			   tmpString.append(subwordobj.getString("w"));
			}
		}
		catch(Exception e){
			// Any parse or lookup failure is printed and swallowed, so the words gathered before
			// it are returned, or an empty string.
			e.printStackTrace();
		}
		return tmpString.toString();
	}
}
