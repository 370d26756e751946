package com.obbetia.skyclientcenter.EPG;

import android.content.BroadcastReceiver;
import android.content.Context;

public class ChannelCollectListView {
	
	private Context context;
	private BroadcastReceiver receiver;
	
	/**
	 * The collected channels are held by no list here, so there is nothing to reload.
	 */
	public void reloadChannels(){
	}

	public void unregister(){
		// Throws IllegalArgumentException if the receiver is not currently registered.
		context.unregisterReceiver(receiver);
	}

}
