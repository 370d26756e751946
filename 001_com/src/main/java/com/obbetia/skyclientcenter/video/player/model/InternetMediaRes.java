/*
 * MediaRes over internet episodes, where each item is a Media under a parent Media. The play url
 * is read from the current item only when the cached field is empty. Progress is saved to and read
 * from SkyDatabase by the parent's id and the current item's id. saveState and restoreState add
 * the parent as JSON to the base class's bundle entries.
 */
package com.obbetia.skyclientcenter.video.player.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.video.db.SkyDatabase;
import com.obbetia.webSDK.webservice.resource.Media;

import java.util.List;

public class InternetMediaRes extends MediaRes<Media> {

	/**
	 * Stays null with the first two constructors; getTitle then falls back to the item's own
	 * title.
	 */
	private Media parent = null;
	
	public InternetMediaRes() {
		super(SkyDSPMediaType.INTERNET);
	}

	public InternetMediaRes( SkyDSPMediaType type, String playUrl, List<Media> medias, int index ){
		super( type, playUrl, medias, index );
	}
	
	public InternetMediaRes(Media parent,  String playUrl, List<Media> medias,
			int index) {
		this( SkyDSPMediaType.INTERNET, playUrl, medias, index );
		this.parent = parent;
	}

	@Override
	public String getUrl() {
		
		// index + 1 <= size means index < size. With 3 items, index 2 gives the third url and
		// index 3 gives null.
		return !isEmpty() ? (index + 1 <= items.size() ? items.get(index).url : null) : null;
	}

	@Override
	public String getPlayUrl(){
		
		// The item's url is cached in playUrl; setIndex and the move methods clear it so the
		// next call rereads it.
		if( TextUtils.isEmpty( playUrl ) ){
			playUrl = items.get(index).url;
		}
		
		return playUrl;
	}
	
	
	@Override
	public void saveProgress( Context context, int currentTime, int Duration ) {

		if( canSaveProgress(context) ){
			SkyDatabase db = new SkyDatabase( context );
			// index + 1 stores the episode as a 1-based number.
			db.insertOrUpdateHistory( parent, items.get(index).id, currentTime, Duration, index + 1 );
		}
	}

	@Override
	public void saveState( Bundle outState ) {
		
		super.saveState(outState);
		Log.i("vdev", "InternetMediaRes onSaveInstanceState");
		outState.putString("parent", JSON.toJSONString(parent) );
	}

	@Override
	public void restoreState( Bundle savedInstanceState ) {

		super.restoreState(savedInstanceState);
		Log.i("vdev", "InternetMediaRes onRestoreInstanceState");
		// Reads the "parent" entry that saveState writes.
		parent = JSON.parseObject(savedInstanceState.getString("parent"), Media.class );
	}
	
	
	
	@Override
	public boolean isPlayUrlEmpty(){
		
		// Checks only the cached field, not the item's url.
		return TextUtils.isEmpty(playUrl);
	}

	@Override
	public int getSavedPosition(Context context) {
		
		SkyDatabase db = new SkyDatabase( context );
		return db.getCurrentTime( items.get(index).id, parent.id );
	}
	
	@Override
	public String getTitle(int i) {

		Log.i("vdev", "getFriendlyName mParent == null " + (parent == null) );
		Log.i("vdev", (i + 1) + "");
		
		// A parent titled "Show" with i = 0 gives "Show 1". Without a parent, an item titled "Ep"
		// gives "Ep1", with no space.
		return parent == null ? items.get(i).title + (i + 1) : parent.title + " " + (i + 1);
	}
}
