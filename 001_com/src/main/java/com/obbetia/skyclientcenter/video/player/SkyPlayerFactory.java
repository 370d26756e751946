package com.obbetia.skyclientcenter.video.player;

import android.util.Log;

import com.obbetia.skyclientcenter.video.utils.CommonUtils;

public class SkyPlayerFactory {

	public static IPlayerWrapper create( boolean prepareAsync ){
		
		int sdkVersion = CommonUtils.getSdkVersion();
		
		return createPlayer( sdkVersion, prepareAsync );
	}
	
	private static IPlayerWrapper createPlayer( int sdkVersion, boolean prepareAsync ){
		
		Log.i("vdev", "sdkVersion = " + sdkVersion );

		// The Obbetia wrapper is used only for async prepare below SDK 14; every other case gets
		// MediaPlayerWrapper.
		if( prepareAsync && sdkVersion < 14 ){
			return new ObbetiaMediaPlayerWrapper();
		}else{
			return new MediaPlayerWrapper();
		}
		
	}
}
