/*
 * Holds one category's id, name and logo value, plus a static id-to-bitmap map that every caller
 * shares for the life of the process.
 */
package com.obbetia.skyclientcenter.video.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

public class FilmTvCategory {
	
	public static final String LOCAL_ID = "local_id";
	
	public static final HashMap<String, Bitmap> CategoryIcon = new HashMap<String, Bitmap>();
	
	public String ID;
	public String Name;
	public String Logo_s;
	
	/**
	 * Returns null both for an unknown id and for an id stored with a null bitmap.
	 */
	public static Bitmap getIconById(String id){
		if(CategoryIcon.containsKey(id)){
			return CategoryIcon.get(id);
		}else{
			return null;
		}
	}
	
	/**
	 * A second call with the same id replaces the earlier bitmap.
	 */
	public static void setIconById(String id, Bitmap logo){
		CategoryIcon.put(id, logo);
	}
	
	public static void clearIcon(){
		CategoryIcon.clear();
	}
}
