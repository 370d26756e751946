/*
 * MediaRes over EpgPrograms, tagged ONLINE_CHANNEL by both constructors. getPlayUrl wraps the
 * index through getCurrent and rereads that program's ch_url. Titles come from pg_name, and
 * isPlayUrlEmpty is always false.
 */
package com.obbetia.skyclientcenter.video.player.model;

import com.obbetia.webSDK.webservice.resource.EpgProgram;

import java.util.List;

public class OnlineProgramMediaRes extends MediaRes<EpgProgram> {

	public OnlineProgramMediaRes() {
		super(SkyDSPMediaType.ONLINE_CHANNEL);
	}

	public OnlineProgramMediaRes( List<EpgProgram> programs, int index ) {
		super( SkyDSPMediaType.ONLINE_CHANNEL, programs, index);
		// The program list must contain index; the first url comes from that program.
		playUrl = programs.get(index).ch_url;
	}
	
	@Override
	public boolean isPlayUrlEmpty(){
		return false;
	}

	@Override
	public String getTitle(int i) {

		return items.get(i).pg_name;
	}
	
	@Override
	public void setIndex(int index) {
		super.setIndex(index);
	}

	@Override
	public boolean hasNext() {
		return super.hasNext();
	}

	@Override
	public boolean hasPrevious() {
		return super.hasPrevious();
	}

	@Override
	public String getPlayUrl() {
		// getCurrent() wraps the index around before it is used
		EpgProgram ch = getCurrent();
		// Reread on each call, so the field always follows the wrapped index.
		playUrl = items.get(index).ch_url;
		return playUrl;
	}
	
	@Override
	public void moveToNext() {
		super.moveToNext();
	}

	@Override
	public void moveToPrevious() {
		super.moveToPrevious();
	}
}
