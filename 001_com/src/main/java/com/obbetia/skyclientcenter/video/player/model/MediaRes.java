/*
 * Base for playlist models: an item list, a current index, a cached play url and a media type.
 * Changing the index clears playUrl, so subclasses recompute it on the next getPlayUrl. saveState
 * and restoreState carry type, index and items through a Bundle. Items go through fastjson, and on
 * restore the item class is taken from the subclass's generic superclass.
 */
package com.obbetia.skyclientcenter.video.player.model;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class MediaRes<T> {

	protected List<T> items = null;
	protected int index = 0;
	/**
	 * Cached url of the current item; setIndex (on a real change) and both move methods clear it.
	 */
	protected String playUrl;
	protected SkyDSPMediaType type = null;

	public MediaRes(){
		
	}
	
	public MediaRes( SkyDSPMediaType type ){
		this.type = type;
	}
	
	public MediaRes( SkyDSPMediaType type, String playUrl, List<T> items, int index ){
		
		this.type = type;
		this.playUrl = playUrl;
		this.items = items;
		this.index = index;
	}
	
	public MediaRes( SkyDSPMediaType type, List<T> items, int index ){
		
		this.type = type;
		this.items = items;
		this.index = index;
	}
	
	public boolean hasMultipleItems() {

		return !isEmpty() ? items.size() > 1 : false;
	}

	public int getCount() {

		return !isEmpty() ? items.size() : 0;
	}

	public String getPlayUrl() {

		return playUrl;
	}
	
	public void setPlayUrl( String playUrl ){
		this.playUrl = playUrl;
	}
	
	/**
	 * Wraps only one step past either end: index == size becomes 0, and -1 becomes size - 1. With
	 * 3 items, moveToNext from 2 gives 3, and this call resets it to 0.
	 */
	public T getCurrent() {

		if (index == items.size()) {
			index = 0;
		} else if (index == -1) {
			index = items.size() - 1;
		}

		return items.get(index);
	}

	public void setIndex( int index ){
		
		// Setting the same index keeps the cached url.
		if (this.index != index) {
			this.index = index;
			playUrl = null;
		}
	}
	
	public int getIndex(){
		return index;
	}
	
	public String getCurrentTitle() {

		return getTitle(index);
	}

	public void saveProgress(Context context, int currentTime, int Duration) {

	}

	public boolean canSaveProgress( Context context ){
		
		// True only for the INTERNET type, and only when CommonUtils.isTraceable agrees.
		return type == SkyDSPMediaType.INTERNET && CommonUtils.isTraceable(context);
	}
	
	public int getSavedPosition( Context context ) {
		
		return 0;
	}
	
	public String getUrl() {

		return null;
	}

	/**
	 * No bounds check is made, so index can reach -1 or size; getCurrent wraps those two values.
	 */
	public void moveToPrevious() {
		index--;
		playUrl = null;
	}

	public void moveToNext() {
		index++;
		playUrl = null;
	}

	public boolean hasNext() {
		// With 3 items, index 1 gives true and index 2 gives false.
		return !isEmpty() ? (index + 1) < items.size() : false;
	}
	
	public boolean hasPrevious() {
		return !isEmpty() && index > 0;
	}

	
	public abstract boolean isPlayUrlEmpty();
	public abstract String getTitle(int i);

	public boolean isEmpty() {

		boolean empty = CommonUtils.isEmpty(items);
		
		Log.i("vdev", ( " isDataEmpty : " + empty ) );
		
		return empty;
	}

	public void saveState( Bundle outState ) {
		Log.i( "vdev", "MediaRes onSaveInstanceState" );
		// The keys "location", "index" and "data" must match those read in restoreState.
		outState.putSerializable("location", type);
		outState.putInt("index", index);
		outState.putString("data",  JSON.toJSONString(items));
	}

	@SuppressWarnings("unchecked")
	public void restoreState( Bundle savedInstanceState ) {
		
		Log.i("vdev", "MediaRes onRestoreInstanceState");
		type = (SkyDSPMediaType) savedInstanceState.getSerializable("location");
		index = savedInstanceState.getInt("index");
		String data = savedInstanceState.getString("data");
		Class<?> itemClass = getItemClass();
		if (itemClass != null) {
			items = (List<T>) JSON.parseArray(data, itemClass);
		} else {
			items = (List<T>) JSON.parseArray(data);
		}
	}

	/**
	 * Walks up to the class that directly extends MediaRes and returns its type argument, such as
	 * Media for InternetMediaRes. It returns null when the argument is not a plain class, and
	 * restoreState then parses untyped JSON.
	 */
	private Class<?> getItemClass() {
		Class<?> c = getClass();
		while (c.getSuperclass() != null && c.getSuperclass() != MediaRes.class) {
			c = c.getSuperclass();
		}
		Type superType = c.getGenericSuperclass();
		if (superType instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<?>) arg;
			}
		}
		return null;
	}
	
}
