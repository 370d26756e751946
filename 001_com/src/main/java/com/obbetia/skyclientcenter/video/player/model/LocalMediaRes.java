/*
 * MediaRes over a single local file. The item list holds only the play url, and the title is that
 * file's base name.
 */
package com.obbetia.skyclientcenter.video.player.model;

import java.io.File;
import java.util.ArrayList;

public class LocalMediaRes extends MediaRes<String> {
	
	private String filePath;
	
	public LocalMediaRes(){
		super( SkyDSPMediaType.LOCAL );
	}
	
	/**
	 * Builds a one-item list whose only entry is the play url, so index 0 refers to this file.
	 */
	public LocalMediaRes( String playUrl, String filePath ) {
		
		items = new ArrayList<String>();
		items.add(playUrl);
		this.playUrl = playUrl;
		this.filePath = filePath;
	}


	@Override
	public boolean isPlayUrlEmpty(){
		// playUrl is null when the no-arg constructor was used.
		return playUrl == null;
	}


	@Override
	public String getTitle(int i) {

		return getBaseName(items.get(i));
	}
	
	private String getBaseName( String file ){
		// "/sdcard/movies/clip.mp4" yields "clip"; the name needs a dot after the last separator.
		return file.substring( file.lastIndexOf( File.separator ) + 1, file.lastIndexOf('.') );
	} 
	
	
	 public String getFilePath(){
		return filePath;
	}
}
