/*
 * MediaRes over live EpgChannels. getPlayUrl first lets getCurrent wrap the index, then rereads
 * the channel's ch_url, so next and previous cycle around the list. isPlayUrlEmpty is always
 * false.
 */
package com.obbetia.skyclientcenter.video.player.model;

import com.obbetia.webSDK.webservice.resource.EpgChannel;

import java.util.List;

public class OnlineChannelMediaRes extends MediaRes<EpgChannel> {

	
	public OnlineChannelMediaRes() {
		super(SkyDSPMediaType.ONLINE_CHANNEL);
	}

	public OnlineChannelMediaRes( List<EpgChannel> channels, int index ){
		super( SkyDSPMediaType.ONLINE_CHANNEL, channels, index );
		// The channel list must contain index; the first url comes from that channel.
		playUrl = channels.get(index).ch_url;
	}
	
	@Override
	public boolean isPlayUrlEmpty(){
		return false;
	}

	@Override
	public String getTitle(int i) {
		return items.get(i).ch_name;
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
		EpgChannel ch = getCurrent();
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
